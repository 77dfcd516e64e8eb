package com.garlelio.sdk2.network.client;

import java.io.File;

/** POJO used for form multipart */
public class FormFile {
	/**
	 * Form field name of the multipart part.
	 */
	public final String name;
	public final File file;

	public FormFile(String name, File file) {
		this.name = name;
		this.file = file;
	}
}
