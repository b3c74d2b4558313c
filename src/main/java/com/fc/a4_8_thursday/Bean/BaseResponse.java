/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.fc.a4_8_thursday.Bean;

public class BaseResponse {
}
