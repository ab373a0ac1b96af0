/*
 * Carries one captured coordinate as text fields plus a numeric send flag, and builds the JSON
 * object for it. Every String getter turns a null field into "", so getJSONObject always writes
 * all seven keys with string values. idCoordenada and enviandoParaServidor stay on the object and
 * are left out of the JSON.
 */
package rastreamento.softsite.com.br.ssrastreamento.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class Coordenada {

    private String empresa;
    private String cdUsuario;
    private String latitude;
    private String longitude;
    private String dtCoordStr;
    private String precisao;
    private String origem;
    private String idCoordenada;
    /**
     * Integer, so it can be null. Unlike the string getters, its getter returns it unchanged.
     */
    private Integer enviandoParaServidor;

    /**
     * All string getters here follow the same null-to-empty rule. The setters store whatever they
     * receive, including null.
     */
    public final String getEmpresa() {
        if (empresa == null) {
            return "";
        }

        return empresa;
    }

    public final void setEmpresa(String empresaTMP) {
        empresa = empresaTMP;
    }

    public final String getCdUsuario() {
        if (cdUsuario == null) {
            return "";
        }

        return cdUsuario;
    }

    public final void setCdUsuario(String cdUsuarioTMP) {
        cdUsuario = cdUsuarioTMP;
    }

    public final String getLatitude() {
        if (latitude == null) {
            return "";
        }

        return latitude;
    }

    public final void setLatitude(String latitudeTMP) {
        latitude = latitudeTMP;
    }

    public final String getLongitude() {
        if (longitude == null) {
            return "";
        }

        return longitude;
    }

    public final void setLongitude(String longitudeTMP) {
        longitude = longitudeTMP;
    }

    public final String getDtCoordStr() {
        if (dtCoordStr == null) {
            return "";
        }

        return dtCoordStr;
    }

    public final void setDtCoordStr(String dataTMP) {
        dtCoordStr = dataTMP;
    }

    public final String getPrecisao() {
        if (precisao == null) {
            return "";
        }

        return precisao;
    }

    public final void setPrecisao(String precisaoTMP) {
        precisao = precisaoTMP;
    }

    public final String getOrigem() {
        if (origem == null) {
            return "";
        }

        return origem;
    }

    public final void setOrigem(String origemTMP) {
        origem = origemTMP;
    }

    public final String getIdCoordenada() {
        if (idCoordenada == null) {
            return "";
        }

        return idCoordenada;
    }

    public Integer getEnviandoParaServidor() {
        return enviandoParaServidor;
    }

    public void setEnviandoParaServidor(Integer enviandoParaServidor) {
        this.enviandoParaServidor = enviandoParaServidor;
    }

    public final void setIdCoordenada(String idCoordenadaTMP) {
        idCoordenada = idCoordenadaTMP;
    }

    /**
     * Keys are the field names. JSONObject.put throws only for a null key or a non-finite number,
     * and neither happens here. If it did throw, the object would keep the keys already put.
     */
    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("empresa", getEmpresa());
            obj.put("cdUsuario", getCdUsuario());
            obj.put("latitude", getLatitude());
            obj.put("longitude", getLongitude());
            obj.put("dtCoordStr", getDtCoordStr());
            obj.put("precisao", getPrecisao());
            obj.put("origem", getOrigem());

        } catch (JSONException e) { }

        return obj;
    }
}
