/*
 * Holds one configuration key/value pair, plus the key names and fallback values used for
 * configuration. The static strings are the keys. DEFAULT_VALUES maps seven of them to default
 * text, so a get on any other key returns null. Both fields are plain Strings in a Serializable
 * class.
 */
package rastreamento.softsite.com.br.ssrastreamento.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Configuracao implements Serializable {

    /**
     * Lookups must use the exact spelling of each key. EMPRESA, USUARIO and TARGET_ID are lower or
     * camel case, unlike the rest.
     */
    public static String SSWM_ID_GPS                = "SSWM_ID_GPS";
    public static String SSWM_ID_LOCK               = "SSWM_ID_LOCK";
    public static String GPS_N_TRY                  = "GPS_N_TRY";
    public static String GPS_SLEEP_TRY              = "GPS_SLEEP_TRY";
    public static String GPS_MIN_DISTANCE           = "GPS_MIN_DISTANCE";
    public static String GPS_BASE_URL               = "GPS_BASE_URL";
    public static String GPS_STOP_SERVICE_PERMISSION= "GPS_STOP_SERVICE_PERMISSION";
    public static String GPS_LOGGED_APP             = "GPS_LOGGED_APP";
    public static String GPS_HOUR_START             = "GPS_HOUR_START";
    public static String GPS_HOUR_FINISH            = "GPS_HOUR_FINISH";
    public static String GPS_TIMER_BATTERY          = "GPS_TIMER_BATTERY";
    public static String GPS_VIEW_CONFIGURATION     = "GPS_VIEW_CONFIGURATION";
    public static String GPS_PASSWORD_CONFIG        = "GPS_PASSWORD_CONFIG";
    public static String GPS_CAPTURAR_LOG           = "GPS_CAPTURAR_LOG";
    public static String GPS_NUMERO_INSERIR_LOG     = "GPS_NUMERO_INSERIR_LOG";
    public static String GPS_NUMERO_ENVIAR_LOG      = "GPS_NUMERO_ENVIAR_LOG";
    public static String EMPRESA                    = "empresa";
    public static String USUARIO                    = "usuario";
    public static String TARGET_ID                  = "targetId";
    public static String APP_SINCRONIZADO           = "APP_SINCRONIZADO";
    public static String DT_ULTIMO_SINCRONIMO       = "DT_ULTIMO_SINCRONIMO";
    public static String GPS_TRIANGULATION_ACTIVE   = "GPS_TRIANGULATION_ACTIVE";
    public static String GPS_DIAS_TRABALHO          = "GPS_DIAS_TRABALHO";
    public static String GPS_FUNCTION_MODE          = "GPS_FUNCTION_MODE";

    /**
     * Only the reference is final. The HashMap stays mutable and is filled once by the static
     * block when the class loads.
     */
    public static final Map<String, String> DEFAULT_VALUES;

    static {
        // Every default is text. Times such as "08:00", numbers and lists are left for callers to
        // parse.
        DEFAULT_VALUES = new HashMap<String, String>();
        DEFAULT_VALUES.put(Configuracao.GPS_BASE_URL, "http://rastreamento.example:8185/gsservices/");
        DEFAULT_VALUES.put(Configuracao.GPS_HOUR_START, "08:00");
        DEFAULT_VALUES.put(Configuracao.GPS_HOUR_FINISH, "23:00");
        DEFAULT_VALUES.put(Configuracao.GPS_MIN_DISTANCE, "2");
        DEFAULT_VALUES.put(Configuracao.GPS_TIMER_BATTERY, "100,2000-50,5000");
        DEFAULT_VALUES.put(Configuracao.GPS_VIEW_CONFIGURATION, "N");
        DEFAULT_VALUES.put(Configuracao.GPS_DIAS_TRABALHO, "2;3;4;5;6");
    }

    private String key;

    private String value;

    /**
     * Stores both arguments as given, with no checks. A null key or value is kept as null.
     */
    public Configuracao (String key, String value) {
        this.key   = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
