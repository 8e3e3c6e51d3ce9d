package com.dorledex.biocrotalandroid.Core.Comun;

import com.dorledex.biocrotalandroid.Core.Model.SaveOptionsSalidaEntity;

/**
 * Persists the exit options (animal type, current country code and old country code) as one
 * comma-separated line in opSalidas.txt and loads them back through the inherited file helpers.
 * Fields that are absent when the file is read are reset to empty strings.
 */
public class GestorSaveOptionsSalida extends GestorArchivosExportacion
{
  private SaveOptionsSalidaEntity mOpcions = new SaveOptionsSalidaEntity();

  public SaveOptionsSalidaEntity getmOpcions()
  {
    return mOpcions;
  }

  public void setmOpcions(SaveOptionsSalidaEntity mOpcions)
  {
    this.mOpcions = mOpcions;
  }

  /**
   * All three fields start empty, so saving before loading writes ",,,\n".
   */
  public GestorSaveOptionsSalida()
  {
    this.mOpcions.setmCodigoPaisAntiguoGuardado("");
    this.mOpcions.setmCodigoPaisGuardado("");
    this.mOpcions.setmTipoAnimalGuardado("");
  }

  public boolean guardar()
  {
    // The order animal type, country, old country fixes the indexes 0, 1 and 2 that cargar uses,
    // so a reordering here must be mirrored there.
    StringBuilder cadena = new StringBuilder();
    cadena.append(mOpcions.getmTipoAnimalGuardado());
    cadena.append(",");
    cadena.append(mOpcions.getmCodigoPaisGuardado());
    cadena.append(",");
    cadena.append(mOpcions.getmCodigoPaisAntiguoGuardado());
    cadena.append(",");
    cadena.append("\n");

    return guardarArchivo("opSalidas.txt",cadena,true);
  }

  public boolean cargar()
  {
    boolean result = false;

    // When the file is missing, the fields keep their current values and false is returned.
    if (existeArchivo("opSalidas.txt"))
    {

      cargarArchivo("opSalidas.txt", new IProcesadorLineaArchivo()
      {
        @Override
        public void procesarLinea(String linea)
        {
          // Trailing empty fields vanish in split, so "VAC,ES,," gives ["VAC","ES"] and only the
          // old code falls back to "".
          String[] campos=linea.split(",");

          if(campos.length>0) mOpcions.setmTipoAnimalGuardado(campos[0]);
          else mOpcions.setmTipoAnimalGuardado("");

          if(campos.length>1) mOpcions.setmCodigoPaisGuardado(campos[1]);
          else mOpcions.setmCodigoPaisGuardado("");

          if(campos.length>2) mOpcions.setmCodigoPaisAntiguoGuardado(campos[2]);
          else mOpcions.setmCodigoPaisAntiguoGuardado("");

        }
      });

      result = true;
    }

    return result;
  }
}
