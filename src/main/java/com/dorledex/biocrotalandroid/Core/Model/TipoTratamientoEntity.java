/*
 * Adds no members: it inherits the id, the description and a toString that returns the description
 * from CodigoDescripcionEntity.
 */
package com.dorledex.biocrotalandroid.Core.Model;

public class TipoTratamientoEntity extends CodigoDescripcionEntity {
}
