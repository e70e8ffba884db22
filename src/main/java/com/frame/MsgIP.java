/*
 * An empty class with no fields, methods or declared constructor.
 */
package com.frame;

public class MsgIP {
}
