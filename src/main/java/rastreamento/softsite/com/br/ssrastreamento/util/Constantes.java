/*
 * Date pattern strings: a full timestamp and a date-only form.
 */
package rastreamento.softsite.com.br.ssrastreamento.util;

public class Constantes {
    public static final String TIME_STAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DOB_FORMAT = "yyyy-MM-dd";
}
