/*
 * Maps Extensions to an empty type, and the non-strict root lets its content be ignored.
 */
package com.dorromex.xml.vast;

import org.simpleframework.xml.Root;

@Root (strict=false)
public class Extensions {

}
