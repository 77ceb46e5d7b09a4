// Replacement for the outside com.brixzen.request library, which no reachable registry serves.
package com.brixzen.request;

public enum RequesMode {
    Get, Post
}
