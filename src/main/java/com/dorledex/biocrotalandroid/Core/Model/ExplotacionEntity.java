/*
 * Explotacion variant of CodigoDescripcionEntity; it adds no members of its own.
 */
package com.dorledex.biocrotalandroid.Core.Model;

public class ExplotacionEntity extends CodigoDescripcionEntity {
}
