/*
 * Holds origin information about one crotal: the descriptive names of its explotación, group,
 * procedencia and origin, plus its internal code, guía, entry weight, entry date and birth date.
 * Dates are set either as Date objects or parsed from text. Derived getters turn them into
 * dd/MM/yyyy text and into ages in days or months, measured at entry or now. Every age getter
 * returns 0 unless both the entry and birth dates are set.
 */
package com.dorledex.biocrotalandroid.Core.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;

//Entidad para almacenar informacion de origen del crotal
public class InfoCrotalEntity extends InfoBaseEntity{

    private String mDescExplotacion;
    private String mDescGrupo;
    private String mCrotal;
    private String mIntern;
    private String mTipusAnimal;
    private String mGuia;
    private Date mFechaEntrada;
    private Date mFechaNacimiento;
    private float mPesE;
    private String mDescProcedencia;
    private String mDescOrigen;

    public InfoCrotalEntity() {
    }

    public String getDescExplotacion() {
        return mDescExplotacion;
    }

    public void setDescExplotacion(String explotacion) {
        mDescExplotacion = explotacion;
    }

    public String getDescGrupo() {
        return mDescGrupo;
    }

    public void setDescGrupo(String grupo) {
        mDescGrupo = grupo;
    }

    public String getCrotal() {
        return mCrotal;
    }

    public void setCrotal(String numCrotal) {
        mCrotal = numCrotal;
    }

    public String getIntern() {
        return mIntern;
    }

    public void setIntern(String intern) { mIntern = intern; }

    public Date getFechaNacimiento() {
        return mFechaNacimiento;
    }

    public void setFechaNacimiento(Date fechaNacimiento) {
        mFechaNacimiento = fechaNacimiento;
    }

    /**
     * Formats with the default locale and time zone, and returns null, not empty text, when no
     * birth date is set.
     */
    public String getFechaNacimientoTexto() {
        if(this.getFechaNacimiento() == null){
            return null;
        }

        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");

        return f.format(this.getFechaNacimiento());
    }

    //Formato yyyy-MM-dd
    public void setFechaNacimiento(String fechaNacimiento){
        // Expects year-first text, unlike setFechaEntrada. Null, empty or unparsable text leaves
        // the birth date as it was, and a parse failure is swallowed without any log.
        if(fechaNacimiento != null && !fechaNacimiento.isEmpty()){
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                this.setFechaNacimiento(f.parse(fechaNacimiento));
            } catch (ParseException e) {
            }
        }
    }

    public String getTipusAnimal() { return mTipusAnimal; }

    public void setTipusAnimal(String animalType) { mTipusAnimal = animalType; }

    public Date getFechaEntrada() {
        return mFechaEntrada;
    }

    public void setFechaEntrada(Date fechaEntrada) {
        mFechaEntrada = fechaEntrada;
    }

    public String getFechaEntradaTexto() {
        if(this.getFechaEntrada() == null){
            return null;
        }

        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy");

        return f.format(this.getFechaEntrada());
    }

    //Formato dd/MM/yyyy
    public void setFechaEntrada(String fechaEntrada){
        // Expects day-first text. Null, empty or unparsable text silently keeps the previous entry
        // date.
        if(fechaEntrada != null && !fechaEntrada.isEmpty()){
            SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            try {
                this.setFechaEntrada(f.parse(fechaEntrada));
            } catch (ParseException e) {
            }
        }
    }

    /**
     * Counts whole days from birth to entry in the default time zone. The result is negative if
     * the entry date is earlier than the birth date, and 0 if either date is missing.
     */
    public int getDiasEdadEntrada(){
        if(this.getFechaEntrada() == null || this.getFechaNacimiento() == null){
            return 0;
        }

        return Days.daysBetween(new DateTime(this.getFechaNacimiento()), new DateTime(this.getFechaEntrada())).getDays();
    }

    /**
     * Counts whole months from birth to entry, so a birth on the 20th and an entry on the 19th
     * three months later gives 2.
     */
    public int getMesesEdadEntrada(){
        if(this.getFechaEntrada() == null || this.getFechaNacimiento() == null){
            return 0;
        }

        return Months.monthsBetween(new DateTime(this.getFechaNacimiento()), new DateTime(this.getFechaEntrada())).getMonths();
    }

    public String getGuia() {
        return mGuia;
    }

    public void setGuia(String guia) {
        mGuia = guia;
    }

    public float getPesE() {
        return mPesE;
    }

    public void setPesE(float pesE) {
        mPesE = pesE;
    }

    public String getDescProcedencia() {
        return mDescProcedencia;
    }

    public void setDescProcedencia(String descProcedencia) {
        mDescProcedencia = descProcedencia;
    }

    public String getDescOrigen() {
        return mDescOrigen;
    }

    public void setDescOrigen(String descOrigen) {
        mDescOrigen = descOrigen;
    }

    /**
     * Counts months from birth to now. The guard also requires an entry date, so with no entry
     * date the result is 0 even when a birth date is set.
     */
    public int getMesesEdadActual(){
        if(this.getFechaEntrada() == null || this.getFechaNacimiento() == null){
            return 0;
        }

        return Months.monthsBetween(new DateTime(this.getFechaNacimiento()), DateTime.now()).getMonths();
    }

    /**
     * Works like getMesesEdadActual but in whole days, so an animal born ten days ago gives 10
     * once both dates are set.
     */
    public int getDiasEdadActual(){
        if(this.getFechaEntrada() == null || this.getFechaNacimiento() == null){
            return 0;
        }

        return Days.daysBetween(new DateTime(this.getFechaNacimiento()), DateTime.now()).getDays();
    }
}
