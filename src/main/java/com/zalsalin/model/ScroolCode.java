/*
 * Wraps the two-value enum Scrool, NEW and ADD, with no other behaviour.
 */
package com.zalsalin.model;

public class ScroolCode {
    public enum Scrool{
        NEW,
        ADD
    }
}
