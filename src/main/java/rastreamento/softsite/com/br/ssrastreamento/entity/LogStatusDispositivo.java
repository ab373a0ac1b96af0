/*
 * Plain holder for one device status log entry: company, seller code, imei, a numeric log code and
 * id, and the log time both as a Date and as text. The two time fields are set separately, and
 * nothing keeps them in step. No getter replaces null.
 */
package rastreamento.softsite.com.br.ssrastreamento.entity;

import java.util.Date;

public class LogStatusDispositivo {

    private String empresa;
    private String cdVendedor;
    private String imei;
    private String dtLogText;

    private Integer cdLog;
    /**
     * The Date is kept by reference, so changing it after setDtLog also changes what getDtLog
     * returns.
     */
    private Date dtLog;
    private Integer idLog;

    public final String getEmpresa() {
        return empresa;
    }

    public final void setEmpresa(String empresaTMP) {
        empresa = empresaTMP;
    }

    public final Date getDtLog() {
        return dtLog;
    }

    public final void setDtLog(Date dtLogTMP) {
        dtLog = dtLogTMP;
    }

    public final String getCdVendedor() {
        return cdVendedor;
    }

    public final void setCdVendedor(String cdVendedorTMP) {
        cdVendedor = cdVendedorTMP;
    }

    public final String getImei() {
        return imei;
    }

    public final void setImei(String imeiTMP) {
        imei = imeiTMP;
    }

    public final Integer getCdLog() {
        return cdLog;
    }

    public final void setCdLog(Integer cdLogTMP) {
        cdLog = cdLogTMP;
    }

    public final String getDtLogText() {
        return dtLogText;
    }

    public final void setDtLogText(String dtLogTextTMP) {
        dtLogText = dtLogTextTMP;
    }

    public final Integer getIdLog() {
        return idLog;
    }

    public final void setIdLog(Integer idLogTMP) {
        idLog = idLogTMP;
    }
}
