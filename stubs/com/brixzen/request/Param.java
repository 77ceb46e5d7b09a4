// Replacement for the outside com.brixzen.request library, which no reachable registry serves.
package com.brixzen.request;

/** One name/value pair of a POST body. */
public class Param {
    final String name;
    final String value;

    public Param(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
