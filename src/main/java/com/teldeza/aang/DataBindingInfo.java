/*
 * Empty class with no members or behavior.
 */
package com.teldeza.aang;

public class DataBindingInfo {
}
