/*
 * Declares a nested enum Type with no constants, plus an empty constructor.
 */
package com.zalsalin.model;

public class PostType {

    public enum Type{
        ;
    }
    public PostType() {}
}
