package com.garlelio.app.list;

/**
 * Marker for the types of rows on the list.
 */
interface Tag2 {
}
