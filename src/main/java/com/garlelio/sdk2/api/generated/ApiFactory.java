package com.garlelio.sdk2.api.generated;

import com.garlelio.sdk2.api.model.spec.Spec;

/**
 * The spec of the generated api: the generated action builders and thing parsers.
 */
public class ApiFactory extends Spec {
}
