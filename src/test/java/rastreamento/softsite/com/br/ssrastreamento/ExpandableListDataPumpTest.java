/*
 * A plain JUnit test, run without Robolectric, of the static data behind the settings list. It
 * checks the two group titles, the six rows in DADOS GERAIS, and which row ids can be edited in
 * each group.
 */
package rastreamento.softsite.com.br.ssrastreamento;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rastreamento.softsite.com.br.ssrastreamento.util.Config;
import rastreamento.softsite.com.br.ssrastreamento.util.ExpandableListDataPump;

/** Job 11: the settings list's two groups, and which rows can be edited. */
public class ExpandableListDataPumpTest {

    private static List<String> habilitados(List<Config> configs) {
        List<String> ids = new ArrayList<>();
        // Keeps the list order, so the expected lists also check the order of the editable rows.
        for (Config c : configs) {
            if (c.isHabilitado()) {
                ids.add(c.getId());
            }
        }
        return ids;
    }

    @Test
    public void doisGruposComOsCamposEditaveis() {
        Map<String, List<Config>> dados = ExpandableListDataPump.getData();
        assertEquals(Set.of("DADOS GERAIS", "CONFIGURAÇÃO GPS"), dados.keySet());
        assertEquals(6, dados.get("DADOS GERAIS").size());
        assertEquals(List.of("edtServidor"), habilitados(dados.get("DADOS GERAIS")));
        assertEquals(List.of("edtHorarioInicial", "edtHorarioFinal", "edtDistancia", "edtTempoGPS"),
                habilitados(dados.get("CONFIGURAÇÃO GPS")));
    }
}
