/*
 * Keeps one shared SistemaEntity in memory, read from the BD database on first access and written
 * back to it on every set. getInstance creates the single instance lazily, and the other classes
 * read and change the system data through it.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import com.dorledex.biocrotalandroid.Core.BD.BD;
import com.dorledex.biocrotalandroid.Core.BioCrotalAndroidApplication;
import com.dorledex.biocrotalandroid.Core.Model.SistemaEntity;

public class GestorDatosSistema
{
  private static GestorDatosSistema       mGestorDatosSistema;
  private SistemaEntity                   mSistemaEntity;

  public SistemaEntity getSistemaEntity()
  {
    return mSistemaEntity;
  }

  /**
   * The in-memory copy is replaced first and then persisted through a new BD instance on each
   * call, so later reads through getSistemaEntity see the new entity straight away.
   */
  public void setSistemaEntity(SistemaEntity sistemaEntity)
  {
    BD bd = new BD(BioCrotalAndroidApplication.getAppContext());

    mSistemaEntity = sistemaEntity;
    bd.guardarDastosSistema(sistemaEntity);
  }

  private GestorDatosSistema() {
    // The entity is loaded only once, when the instance is created, and afterwards only
    // setSistemaEntity replaces it.
    BD bd = new BD(BioCrotalAndroidApplication.getAppContext());

    mSistemaEntity = bd.obtenerDatosSistema();
  }

  public static GestorDatosSistema getInstance()
  {
    if (mGestorDatosSistema == null)
    {
      mGestorDatosSistema = new GestorDatosSistema();
    }

    return mGestorDatosSistema;
  }
}
