package com.dorledex.biocrotalandroid.Core.Comun;

import com.dorledex.biocrotalandroid.Core.Model.SaveOptionsEntradaEntity;

/**
 * Saves and restores the current and old country codes of the entry options as one comma-separated
 * line in opEntradas.txt, through the inherited file helpers. The format matches the
 * competition-entry variant, and a missing field loads as "".
 */
public class GestorSaveOptionsEntrada extends GestorArchivosExportacion
{
  private SaveOptionsEntradaEntity mOpcions = new SaveOptionsEntradaEntity();

  public SaveOptionsEntradaEntity getmOpcions()
  {
    return mOpcions;
  }

  public void setmOpcions(SaveOptionsEntradaEntity mOpcions)
  {
    this.mOpcions = mOpcions;
  }

  /**
   * Both codes start empty, so a guardar before any set writes ",,\n" instead of null text.
   */
  public GestorSaveOptionsEntrada()
  {
    this.mOpcions.setmCodigoPaisAntiguoGuardado("");
    this.mOpcions.setmCodigoPaisGuardado("");
  }

  public boolean guardar()
  {
    StringBuilder cadena = new StringBuilder();
    cadena.append(mOpcions.getmCodigoPaisGuardado());
    cadena.append(",");
    cadena.append(mOpcions.getmCodigoPaisAntiguoGuardado());
    cadena.append(",");
    cadena.append("\n");

    // Field order here (current, then old) must stay in step with the indexes that cargar reads.
    return guardarArchivo("opEntradas.txt",cadena,true);
  }

  /**
   * cargar returns true as soon as the file exists, however its lines parse.
   */
  public boolean cargar()
  {
    boolean result = false;

    if (existeArchivo("opEntradas.txt"))
    {

      cargarArchivo("opEntradas.txt", new IProcesadorLineaArchivo()
      {
        @Override
        public void procesarLinea(String linea)
        {
          // split discards trailing empty strings, so "PT,," yields ["PT"] and the length checks
          // set the old code to "".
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
