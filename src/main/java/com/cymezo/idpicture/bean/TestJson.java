/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.cymezo.idpicture.bean;

public class TestJson {}
