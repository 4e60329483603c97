/*
 * Declares an empty public class with no declared fields or methods.
 */
package com.alrabex.pharaon.models;

public class ServiceConfig {
}
