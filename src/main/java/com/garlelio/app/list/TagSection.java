package com.garlelio.app.list;

/**
 * Types of grouped tags in the My List filter display
 */
enum TagSection implements Tag2 { CONTENT_TYPE, TAGS }
