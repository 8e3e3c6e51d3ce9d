/*
 * Models one crotal with its registration number, explotación and group ids, internal code,
 * tipusS, animal type, weight, premarca flag and birth date. The birth date can be set as a Date
 * or parsed from text in two formats. getMesesEdadActual derives the current age in whole months
 * from that date.
 */
package com.dorledex.biocrotalandroid.Core.Model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Months;

public class CrotalEntity extends BaseEntity implements Serializable {

    private int mNumRegistro;
    private String mCrotal;
    private String mIdExplotacion;
    private String mIdGrupo;
    private String mIntern;
    private int mTipusS;
    private String mTipusAnimal;
    private float mPesS;
    private boolean mPreMarca;
    private Date mFechaNacimiento;

    public CrotalEntity() {
    }

    public int getNumRegistro() {
        return mNumRegistro;
    }

    public void setNumRegistro(int numRegistro) {
        mNumRegistro = numRegistro;
    }

    public String getCrotal() {
        return mCrotal;
    }

    public void setCrotal(String numCrotal) {
        mCrotal = numCrotal;
    }

    public int getTipusS() {
        return mTipusS;
    }

    public void setTipusS(int tipusS) { mTipusS = tipusS; }

    public String getIdExplotacion() { return mIdExplotacion; }

    public void setIdExplotacion(String idExplotacion) { mIdExplotacion = idExplotacion; }

    public String getIdGrupo() { return mIdGrupo; }

    public void setIdGrupo(String idGrupo) { mIdGrupo = idGrupo; }

    public String getIntern() { return mIntern; }

    public void setIntern(String intern) { mIntern = intern; }


    public float getPesS() {
        return mPesS;
    }

    public void setPesS(float pesS) {
        mPesS = pesS;
    }

    public boolean getPreMarca() {
        return mPreMarca;
    }

    public void setPreMarca(boolean bool) {
        mPreMarca = bool;
    }

    public String getTipusAnimal() {
        // Returns an empty string instead of null, so display code need not check for null.
        return mTipusAnimal == null ? "" : mTipusAnimal;
    }

    public void setTipusAnimal(String tipusAnimal) {
        mTipusAnimal = tipusAnimal;
    }

    public Date getFechaNacimiento() {
        return mFechaNacimiento;
    }

    public void setFechaNacimiento(Date fechaNacimiento) {
        mFechaNacimiento = fechaNacimiento;
    }

    /**
     * Counts whole months from birth to now in the default time zone, and returns 0 when no birth
     * date is set. Joda counts only complete months, so a birth on the 15th seen on the 14th two
     * months later gives 1.
     */
    public int getMesesEdadActual(){
        if(this.getFechaNacimiento() == null){
            return 0;
        }

        return Months.monthsBetween(new DateTime(this.getFechaNacimiento()), DateTime.now()).getMonths();
    }

    //Formato dd/MM/yyyy
    public void setFechaNacimiento(String fechaNacimiento){
        // Null or empty text leaves the current date unchanged. Text the pattern cannot parse only
        // prints a stack trace and also keeps the old value.
        if(fechaNacimiento != null && !fechaNacimiento.isEmpty()){
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                this.setFechaNacimiento(f.parse(fechaNacimiento));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    //Setea la fecha de nacimiento que se recibe de la base de datos, en formato "yyyy-MM-dd"
    public void setFechaNacimientoBBDD(String fechaNacimiento){
        // Follows the same rules as the dd/MM/yyyy setter, but for year-first text. A day-first
        // string fails to parse here and leaves the date unchanged.
        if(fechaNacimiento != null && !fechaNacimiento.isEmpty()){
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                this.setFechaNacimiento(f.parse(fechaNacimiento));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

}
