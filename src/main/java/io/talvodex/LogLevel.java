/*
 * Logger's switch for banner blocks: NONE suppresses them, VERBOSE prints them.
 */
package io.talvodex;

public enum LogLevel {
	NONE,
    VERBOSE
}
