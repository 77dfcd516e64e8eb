/*
 * Three row kinds, each usable where a Tag2 row marker is expected.
 */
package com.garlelio.app.list;

enum ListRow implements Tag2 {
    HEADER,
    INTRO,
    SPACER;
}
