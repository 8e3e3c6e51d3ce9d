/*
 * Turns a typed or scanned barcode into a checked text code, or into CROTAL_ERRONEO when it fails.
 * ProcesarCodigoBarrasPuro is the only public entry point. It removes whitespace and rejects
 * non-word characters. It then passes the code either to the manual check, which only enforces a
 * length for each two-letter prefix, or to the reader path, which rewrites numeric scanner output
 * into a two-letter-prefixed form. Whatever those helpers return then goes through the entry
 * point's own final checks: a length of 10 to 14 and two leading letters. No state is kept between
 * calls.
 */
package com.dorledex.biocrotalandroid.Core.Comun;

import android.util.Log;

public class ProcesadorCodigosBarras {

    /**
     * This value is 14 characters long and starts with letters, so when a helper returns it, the
     * final length and prefix checks let it through unchanged.
     */
    public static final String CROTAL_ERRONEO = "CROTAL_ERRONEO";

    private static final String TAG = "ProcesadorCodigosBarras";

    /**
     * Constant names double as the two-letter prefixes that are written into and compared against
     * codes through name(). SinDeterminar makes ProcesarCodigoBarrasPuro skip cleaning and both
     * helpers. Vacio has no case of its own, so on the reader path it reaches the default branch.
     */
    public enum ECodigoPais
    {
        DE,
        DK,
        BE,
        ES,
        FR,
        UK,
        AD,
        SI,
        EE,
        LV,
        CZ,
        IE,
        LT,
        LU,
        AT,
        NL,
        PL,
        HU,
        SK,
        IT,
        PT,
        RO,
        SinDeterminar,
        Vacio

    }

    /**
     * Selects which helper ProcesarCodigoBarrasPuro uses: Manual checks typed text, and Lector
     * rewrites scanner output.
     */
    public enum ETipoLectura {
        Manual,
        Lector,
    }

    /**
     * Checks only the length, against the code's own first two letters upper-cased, and ignores
     * the selected country; the code comes back in its original case. Prefixes outside the four
     * groups pass at any length of 3 or more and are left to the caller's 10 to 14 check. Example:
     * "at123456789" has prefix AT and length 11, so it is returned as is, while "AT12345678"
     * (length 10) fails.
     */
    private static String validarCodigoBarrasModoManual(String codigo) {
        String result = "CROTAL_ERRONEO";

        String codigoPais = "";

        // Shorter text fails here, which also keeps the two-character substring below in range.
        if (codigo.length() < 3) {
            return "CROTAL_ERRONEO";
        }

        codigoPais = codigo.substring(0, 2).toUpperCase();

        // Cada grupo de paises exige una longitud concreta
        if (codigo.length() != 10
                && (codigoPais.equals(ECodigoPais.LT.name())
                || codigoPais.equals(ECodigoPais.SI.name())
                || codigoPais.equals(ECodigoPais.LU.name()))) {
            return result;
        }

        if (codigo.length() != 11
                && (codigoPais.equals(ECodigoPais.AT.name())
                || codigoPais.equals(ECodigoPais.CZ.name())
                || codigoPais.equals(ECodigoPais.NL.name())
                || codigoPais.equals(ECodigoPais.PT.name())
                || codigoPais.equals(ECodigoPais.SK.name()))) {
            return result;
        }

        if (codigo.length() != 12
                && (codigoPais.equals(ECodigoPais.DE.name())
                || codigoPais.equals(ECodigoPais.EE.name())
                || codigoPais.equals(ECodigoPais.HU.name()))
                ) {
            return result;
        }

        if (codigo.length() != 14
                && (codigoPais.equals(ECodigoPais.IE.name())
                || codigoPais.equals(ECodigoPais.IT.name())
                || codigoPais.equals(ECodigoPais.LV.name())
                || codigoPais.equals(ECodigoPais.PL.name())
                || codigoPais.equals(ECodigoPais.UK.name())
                || codigoPais.equals(ECodigoPais.RO.name()))) {
            return result;
        }

        // Reaching this point means the prefix is either in a group whose length matched or in no
        // group at all.
        return codigo;
    }

    /**
     * Rewrites a scanned code in two stages. First come rules keyed only on length and leading
     * digits; these apply whatever country was selected and return at the first match. Otherwise,
     * the selected country's case may rewrite the code. A code that matches nothing is returned
     * unchanged, leaving rejection to the caller. Every substring is guarded by an exact length
     * test, so no branch can index out of range.
     */
    private static String ValidarCodigoBarrasModoLector(
            ECodigoPais codigoPais,
            String codigo) {
        String codigoBarras = codigo;

        // Example: "0250001234567890" (16 characters) becomes "FR1234567890".
        if ((codigo.length() == 16) && (codigo.substring(0, 6).equals("025000"))) {
            codigoBarras = ECodigoPais.FR.name() + codigo.substring(6);
            return codigoBarras;
        }

        if ((codigo.length() == 16) && (codigo.substring(0, 7).equals("0056000"))) {
            codigoBarras = ECodigoPais.BE.name() + codigo.substring(7);
            return codigoBarras;
        }

        if (codigo.length() == 14) {
            // The last digit moves in front of the ten body digits, behind a zero:
            // "08412345678905" becomes "ES051234567890".
            if (codigo.substring(0, 3).equals("084")) {
                codigoBarras = ECodigoPais.ES.name()
                        + "0" + codigo.substring(13, 14)
                        + codigo.substring(3, 13);
                return codigoBarras;
            }
            if (codigo.substring(0, 4).equals("0250")) {
                codigoBarras = ECodigoPais.FR.name() + codigo.substring(4);
                return codigoBarras;
            }
            if (codigo.substring(0, 4).equals("0233")) {
                codigoBarras = ECodigoPais.EE.name() + codigo.substring(4);
                return codigoBarras;
            }
        }

        if ((codigo.length() == 15) && (codigo.substring(0, 5).equals("25000"))) {
            codigoBarras = ECodigoPais.FR.name() + codigo.substring(5);
            return codigoBarras;
        }

        if (codigo.length() == 13) {
            if (codigo.substring(0, 3).equals("250")) {
                codigoBarras = ECodigoPais.FR.name() + codigo.substring(3);
                return codigoBarras;
            }
            if (codigo.substring(0, 3).equals("233")) {
                codigoBarras = ECodigoPais.EE.name() + codigo.substring(3);
                return codigoBarras;
            }
        }

        // A 12-character code starting with 056 or 005 returns here, before any country case sees
        // it.
        if (codigo.length() == 12) {
            if (codigo.substring(0, 3).equals("056")) {
                codigoBarras = ECodigoPais.BE.name() + codigo.substring(3);
                return codigoBarras;
            }
            if (codigo.substring(0, 3).equals("005")) {
                // Unlike the other rules, nothing is dropped here: all 12 characters follow PL,
                // giving 14.
                codigoBarras = ECodigoPais.PL.name() + codigo;
                return codigoBarras;
            }
        }

        // For countries without a rule, and for codes that no rule fits, codigoBarras still holds
        // the untouched input.
        switch (codigoPais) {
            case LU:
                // Keeps only the last eight characters, giving a 10-character result.
                if (codigo.length() > 10) {
                    codigoBarras =
                            ECodigoPais.LU.name()
                                    + codigo.substring(
                                    codigo.length() - 8,
                                    codigo.length());
                }
                break;
            case DE:
                if (codigo.length() == 14) {
                    codigoBarras = ECodigoPais.DE.name() + codigo.substring(2, 12);
                } else if (codigo.length() == 12) {
                    // A code starting with 014 or 009 drops its first character before ten are
                    // taken. Any other start takes the first ten, so "123456789012" becomes
                    // "DE1234567890".
                    if (!codigo.substring(0, 3).equals("005")) {
                        String codigoPais3Caracteres = codigo.substring(0, 3);
                        if (codigoPais3Caracteres.equals("014")
                                || codigoPais3Caracteres.equals("009")) {
                            codigoBarras =
                                    ECodigoPais.DE.name() + codigo.substring(1, 11);
                        } else {
                            codigoBarras =
                                    ECodigoPais.DE.name() + codigo.substring(0, 10);
                        }
                    }
                }
                break;
            case DK:
                break;
            case BE:
                break;
            case ES:
                break;
            case FR:
                if (codigo.length() == 24) {
                    codigoBarras = ECodigoPais.FR.name() + codigo.substring(0, 10);
                }
                break;
            // Every rewriting branch yields 14 characters; for example, "82612345678901" becomes
            // "UK912345678901". A 15-character code is left as is and so fails the caller's 10 to
            // 14 check.
            case UK:
                if (codigo.length() == 15) {
                    break;
                }
                if ((codigo.length() == 14) && (codigo.substring(0, 3).equals("826"))) {
                    codigoBarras = ECodigoPais.UK.name() + "9" + codigo.substring(3);
                    break;
                }
                if ((codigo.length() == 13) && (codigo.substring(0, 2).equals(ECodigoPais.UK.name()))) {
                    codigoBarras = ECodigoPais.UK.name() + "9" + codigo.substring(2);
                    break;
                }
                if (codigo.length() == 12) {
                    codigoBarras = ECodigoPais.UK.name() + codigo;
                    break;
                }
                if (codigo.length() == 11) {
                    codigoBarras = ECodigoPais.UK.name() + "9" + codigo;
                }
                break;
            // With AD selected, the result gets a DE or AT prefix depending on length, and a
            // 14-character code starting with IT is left unchanged.
            case AD:
                if ((codigo.length() == 12) && (!codigo.substring(0, 3).equals("005"))) {
                    String codigoPais3Caracteres = codigo.substring(0, 3);
                    if (codigoPais3Caracteres.equals("014")
                            || codigoPais3Caracteres.equals("009")) {
                        codigoBarras =
                                ECodigoPais.DE.name() + codigo.substring(1, 11);
                    } else {
                        codigoBarras =
                                ECodigoPais.DE.name() + codigo.substring(0, 10);
                    }
                } else if (codigo.length() == 14) {
                    if (codigo.substring(0, 2).toUpperCase().equals(ECodigoPais.IT.name())) {
                        break;
                    }
                    codigoBarras =
                            ECodigoPais.DE.name() + codigo.substring(2, 12);
                } else if (codigo.length() == 10) {
                    codigoBarras =
                            ECodigoPais.AT.name() + codigo.substring(1);
                }
                break;
            case SI:
                if (codigo.length() == 8) {
                    codigoBarras = ECodigoPais.SI.name() + codigo;
                }
                break;
            case EE:
                // Both lengths keep the last ten characters. This applies to codes not already
                // caught by the 0233 and 233 rules above.
                codigoBarras = (codigo.length() == 14) ? ECodigoPais.EE.name() + codigo.substring(4) : codigoBarras;
                if (codigo.length() == 13) {
                    codigoBarras = ECodigoPais.EE.name() + codigo.substring(3);
                }
                break;
            case LV:
                if ((codigo.length() == 12)) {
                    codigoBarras = ECodigoPais.LV.name() + codigo;
                }
                break;
            case CZ:
                if (codigo.length() == 12) {
                    codigoBarras =
                            ECodigoPais.CZ.name()
                                    + codigo.substring(3);
                }
                break;
            case IE:
                if (codigo.length() == 12) {
                    codigoBarras = ECodigoPais.IE.name() + codigo;
                } else if (codigo.length() == 15) {
                    codigoBarras =
                            ECodigoPais.IE.name()
                                    + codigo.substring(3);
                }
                break;
            // The number of leading characters dropped depends on length (4, 3 or 6). An
            // 8-character code is prefixed whole, giving 10.
            case LT:
                if (codigo.length() == 12) {
                    codigoBarras =
                            codigoPais.name() + codigo.substring(4);
                } else if (codigo.length() == 11) {
                    codigoBarras =
                            codigoPais.name() + codigo.substring(3);
                } else if (codigo.length() == 14) {
                    codigoBarras =
                            codigoPais.name() + codigo.substring(6);
                } else if (codigo.length() == 8) {
                    codigoBarras =
                            codigoPais.name() + codigo;
                }
                break;
            case AT:
                if (codigo.length() == 10) {
                    codigoBarras =
                            codigoPais.name() + codigo.substring(1);
                }
                break;
            case NL:
                if (codigo.length() == 10) {
                    codigoBarras =
                            codigoPais.name() + codigo.substring(1);
                }
                break;
            case PL:
                if (codigo.length() == 12) {
                    codigoBarras =
                            codigoPais.name() + codigo;
                }
                break;
            case HU:
                if (codigo.length() == 10) {
                    codigoBarras =
                            codigoPais.name() + codigo;
                }
                break;
            // Unless it starts with 0800 or 0801, a 10-character code has its characters 1 to 3
            // moved to the end: "0123456789" becomes "SK456789123".
            case SK:
                if (codigo.length() == 10) {
                    String codigoPaisString = codigo.substring(0, 4);
                    if (codigoPaisString.equals("0800")
                            || codigoPaisString.equals("0801")) {
                        codigoBarras =
                                ECodigoPais.SK.name() + codigo.substring(1);
                    } else {
                        codigoBarras =
                                ECodigoPais.SK.name()
                                        + codigo.substring(4)
                                        + codigo.substring(1, 4);
                    }
                } else if (codigo.length() == 12) {
                    // Both branches drop the first three characters; the second one also covers
                    // any other code starting with 0008.
                    String codigoPaisString = codigo.substring(0, 6);
                    if (codigoPaisString.equals("000800")
                            || codigoPaisString.equals("000801")) {
                        codigoBarras =
                                ECodigoPais.SK.name() + codigo.substring(3);
                    } else if (codigo.substring(0, 4).equals("0008")) {
                        codigoBarras =
                                ECodigoPais.SK.name() + codigo.substring(3);
                    }
                }
                break;
            case IT:
                // Only a code that does not already start with IT, in any case, has its first two
                // characters replaced by IT.
                if (codigo.length() == 14) {
                    if (!codigo.substring(0, 2).toUpperCase().equals(ECodigoPais.IT.name())) {
                        codigoBarras =
                                ECodigoPais.IT.name() + codigo.substring(2);
                    }
                } else if (codigo.length() == 12) {
                    codigoBarras =
                            ECodigoPais.IT.name() + codigo;
                }
                break;
            case PT:
                if (codigo.length() == 10) {
                    codigoBarras =
                            codigoPais.name() + codigo.substring(1);
                } else if ((codigo.length() == 12) && (codigo.substring(0, 3).equals("620"))) {
                    codigoBarras =
                            codigoPais.name() + codigo.substring(3);
                }
                break;
            case RO:
                if (codigo.length() == 12) {
                    codigoBarras =
                            codigoPais.name() + codigo;
                } else if (codigo.length() == 14) {
                    // A 14-character code is left unchanged whether or not it starts with RO.
                    if (codigo.substring(0, 2).toUpperCase().equals(ECodigoPais.RO.name())) {
                        break;
                    }
                } else if ((codigo.length() == 16)) {
                    if (codigo.substring(0, 4).equals("0594")) {
                        codigoBarras =
                                codigoPais.name() + codigo.substring(4);
                    }
                }
                break;
            default:
                break;
        }
        return codigoBarras;
    }

    /**
     * codigo and codigoPais must be non-null, and so must tipoLectura unless the country is
     * SinDeterminar; otherwise equals, replaceAll or the switch throws NullPointerException. With
     * SinDeterminar, the input skips whitespace removal, the character test and both helpers. Only
     * the length check then applies, because the two-letter test is waived as well.
     */
    public static String ProcesarCodigoBarrasPuro(ETipoLectura tipoLectura,
                                                  ECodigoPais codigoPais,
                                                  String codigo) {
        String codigoBarras = codigo;

        if (!codigoPais.equals(ECodigoPais.SinDeterminar)) {
            // Removes every whitespace character, not just those at the ends, so "ES 0512 3456
            // 7890" becomes "ES051234567890".
            codigoBarras = codigoBarras.replaceAll("\\s", "");

            // \W matches any character other than letters, digits and underscore, so punctuation
            // fails here but an underscore passes.
            if (codigoBarras.matches(".*\\W+.*")) {
                Log.d(TAG, "Código de barras con caracteres no alfanuméricos.");
                return CROTAL_ERRONEO;
            }

            switch (tipoLectura) {

                case Manual:
                    codigoBarras = validarCodigoBarrasModoManual(codigoBarras);
                    break;
                case Lector:
                    codigoBarras = ValidarCodigoBarrasModoLector(codigoPais, codigoBarras);
                    break;
                default:
                    // An empty value set here is returned by the check below without further
                    // tests.
                    codigoBarras = "";
                    break;
            }

        }

        // An empty code comes back as "" rather than CROTAL_ERRONEO. The exception is Manual mode,
        // whose length test has already rejected it.
        if (codigoBarras.equals("")) {
            return codigoBarras;
        }

        // Every accepted code has 10 to 14 characters. For example, "PL" plus a 12-digit code (14
        // characters) passes, while a 16-digit scan that no rule rewrote fails.
        if (codigoBarras.length() < 10 || codigoBarras.length() > 14) {
            Log.d(TAG, String.format(
                    "Código de barras con longitud incorrecta. (%s, %s)",
                    codigoBarras,
                    Integer.toString(codigoBarras.length())));

            return CROTAL_ERRONEO;
        }

        // A result that is still all digits, because no reader rule matched and no letters were
        // typed, is rejected here unless the country is SinDeterminar.
        if (!codigoBarras.matches("^[a-zA-Z]{2}.*")
                && !codigoPais.equals(ECodigoPais.SinDeterminar)) {
            return CROTAL_ERRONEO;
        }

        return codigoBarras;
    }
}
