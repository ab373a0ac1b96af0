/*
 * Builds a new map of setting rows, grouped under two headings, on each call, so callers get lists
 * they can change without affecting later calls. Every row starts with an empty value. The enabled
 * flag marks which rows accept input.
 */
package rastreamento.softsite.com.br.ssrastreamento.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListDataPump {
    public static HashMap<String, List<Config>> getData() {
        // HashMap keeps no insertion order, so the order of the two groups does not follow the
        // order of the put calls.
        HashMap<String, List<Config>> expandableListDetail = new HashMap<String, List<Config>>();

        List<Config> configDadosGerais = new ArrayList<Config>();
        // In this group only the server row is enabled; the other five are read-only information.
        configDadosGerais.add(new Config("edtCdUsuario", "Código do Usuário", "", false));
        configDadosGerais.add(new Config("edtEmpresa", "Empresa", "", false));
        configDadosGerais.add(new Config("edtIMEI","IMEI","", false));
        configDadosGerais.add(new Config("edtQtdeCoordenadaBanco","Qtde Coordenada Banco (Dispositivo)","", false));
        configDadosGerais.add(new Config("edtDataUltimoSincronismo","Data do Último Sincronismo","", false));
        configDadosGerais.add(new Config("edtServidor","Servidor","", true));

        List<Config> configGPS = new ArrayList<Config>();
        // All four GPS rows are enabled for editing.
        configGPS.add(new Config("edtHorarioInicial", "Horário Inicial", "", true));
        configGPS.add(new Config("edtHorarioFinal", "Horário Final", "", true));
        configGPS.add(new Config("edtDistancia","Distância","", true));
        configGPS.add(new Config("edtTempoGPS","Tempo GPS","", true));

        expandableListDetail.put("CONFIGURAÇÃO GPS", configGPS);
        expandableListDetail.put("DADOS GERAIS", configDadosGerais);
        return expandableListDetail;
    }
}
