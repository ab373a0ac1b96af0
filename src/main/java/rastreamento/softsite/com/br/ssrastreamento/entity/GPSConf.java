/*
 * Holds two int settings, intervalo and deslocamento, with plain accessors. Both start at 0, and
 * no range is checked.
 */
package rastreamento.softsite.com.br.ssrastreamento.entity;

public class GPSConf {

    private int intervalo;
    private int deslocamento;

    public final int getIntervalo() {
        return intervalo;
    }

    public final void setIntervalo(int intervaloTMP) {
        intervalo = intervaloTMP;
    }

    public final int getDeslocamento() {
        return deslocamento;
    }

    public final void setDeslocamento(int deslocamentoTMP) {
        deslocamento = deslocamentoTMP;
    }
}
