/*
 * Stores two saved country codes in opCompEnt.txt as one comma-separated line and restores them,
 * using the file helpers inherited from GestorArchivosExportacion. The constructor starts both
 * fields as empty strings, so calling guardar before cargar writes ",,\n".
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import com.dorledex.biocrotalandroid.Core.Model.SaveOptionsCompEntEntity;

public class GestorSaveOptionsCompEnt extends GestorArchivosExportacion
{
  private SaveOptionsCompEntEntity mOpcions = new SaveOptionsCompEntEntity();

  public SaveOptionsCompEntEntity getmOpcions()
  {
    return mOpcions;
  }

  public void setmOpcions(SaveOptionsCompEntEntity mOpcions)
  {
    this.mOpcions = mOpcions;
  }

  public GestorSaveOptionsCompEnt()
  {
    // Empty strings rather than null keep the "null" text out of the saved line when guardar runs
    // before any value is set.
    this.mOpcions.setmCodigoPaisAntiguoGuardado("");
    this.mOpcions.setmCodigoPaisGuardado("");
  }

  /**
   * The field order is current code first, then the old code, and cargar reads the fields back in
   * that same order.
   */
  public boolean guardar()
  {
    StringBuilder cadena = new StringBuilder();
    cadena.append(mOpcions.getmCodigoPaisGuardado());
    cadena.append(",");
    cadena.append(mOpcions.getmCodigoPaisAntiguoGuardado());
    cadena.append(",");
    cadena.append("\n");

    return guardarArchivo("opCompEnt.txt",cadena,true);
  }

  public boolean cargar()
  {
    boolean result = false;

    if (existeArchivo("opCompEnt.txt"))
    {

      // The callback overwrites both fields for each line it receives, so if the file holds
      // several lines, the last one wins.
      cargarArchivo("opCompEnt.txt", new IProcesadorLineaArchivo()
      {
        @Override
        public void procesarLinea(String linea)
        {
          // split drops trailing empty fields, so "ES,," gives ["ES"] and the old code is set to
          // "", while ",," gives an empty array and both fields are set to "".
          String[] campos=linea.split(",");

          if(campos.length>0) mOpcions.setmCodigoPaisGuardado(campos[0]);
          else mOpcions.setmCodigoPaisGuardado("");

          if(campos.length>1) mOpcions.setmCodigoPaisAntiguoGuardado(campos[1]);
          else mOpcions.setmCodigoPaisAntiguoGuardado("");

        }
      });

      result = true;
    }

    return result;
  }
}
