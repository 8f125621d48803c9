/*
 * Empty base type for database records; Phote extends it.
 */
package com.weldanor.chiesi.db;

public class BaseMode {
}
