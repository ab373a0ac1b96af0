/*
 * Carries one GPS status row between GPSStatusDAO and the JSON payload. Getters return fields as
 * stored, null included. getJSONObject writes only cdUsuario, dtRegistro under the key
 * dtRegistroStr, and dsStatus. JSONObject.put with a null value removes that key instead of
 * writing null. id, nmEmpresa and the send flag stay local, and GPSStatusDAO uses id to target
 * updates and deletes.
 */
package rastreamento.softsite.com.br.ssrastreamento.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class GpsStatusEntity {

    private String id;
    private String cdUsuario;
    private String nmEmpresa;
    private String dtRegistro;
    private String dsStatus;
    private Integer enviandoParaServidor;

    public String getCdUsuario() {
        return cdUsuario;
    }

    public void setCdUsuario(String cdUsuario) {
        this.cdUsuario = cdUsuario;
    }

    public String getDsStatus() {
        return dsStatus;
    }

    public void setDsStatus(String dsStatus) {
        this.dsStatus = dsStatus;
    }

    public String getDtRegistro() {
        return dtRegistro;
    }

    public void setDtRegistro(String dtRegistro) {
        this.dtRegistro = dtRegistro;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getEnviandoParaServidor() {
        return enviandoParaServidor;
    }

    public String getNmEmpresa() {
        return nmEmpresa;
    }

    public void setNmEmpresa(String nmEmpresa) {
        this.nmEmpresa = nmEmpresa;
    }

    public void setEnviandoParaServidor(Integer enviandoParaServidor) {
        this.enviandoParaServidor = enviandoParaServidor;
    }

    public JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("cdUsuario", getCdUsuario());
            obj.put("dtRegistroStr", getDtRegistro());
            obj.put("dsStatus", getDsStatus());

        } catch (JSONException e) { }

        return obj;
    }
}
