/*
 * Empty base class extended by InfoCrotalEntity; it declares no members.
 */
package com.dorledex.biocrotalandroid.Core.Model;

public class InfoBaseEntity {
}
