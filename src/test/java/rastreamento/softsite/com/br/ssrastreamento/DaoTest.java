/*
 * Robolectric tests of the three stores through their DAOs, each on a fresh database after
 * BaseTeste's reset. Every check that follows a write waits through esperar, which runs the main
 * looper until the write shows. The coordinate test covers date order, the sending flag and
 * deletion. The status test covers dropped repeats and the window of pending rows. The
 * configuration test covers one value per key.
 */
package rastreamento.softsite.com.br.ssrastreamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rastreamento.softsite.com.br.ssrastreamento.dao.CoordenadaDAO;
import rastreamento.softsite.com.br.ssrastreamento.dao.GPSStatusDAO;
import rastreamento.softsite.com.br.ssrastreamento.entity.Coordenada;
import rastreamento.softsite.com.br.ssrastreamento.entity.GpsStatusEntity;

/** Jobs 7, 8 and 9: the rules of the three stores. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest extends BaseTeste {

    private static List<String> latitudes(List<Coordenada> coordenadas) {
        List<String> latitudes = new ArrayList<>();
        for (Coordenada c : coordenadas) {
            latitudes.add(c.getLatitude());
        }
        return latitudes;
    }

    @Test
    public void coordenadasPendentesContagemEFlag() throws Exception {
        final CoordenadaDAO dao = new CoordenadaDAO(app);
        // Inserted newest first, so the expected order "1.0", "2.0" proves that buscarCoordenadas
        // sorts by date and not by insertion order.
        for (String[] linha : new String[][]{{"2.0", "2026-12-01 10:00:02"}, {"1.0", "2026-12-01 10:00:01"}}) {
            Coordenada c = new Coordenada();
            c.setLatitude(linha[0]);
            c.setLongitude("3.0");
            c.setDtCoordStr(linha[1]);
            c.setPrecisao("4");
            c.setOrigem("gps");
            c.setEnviandoParaServidor(0);
            dao.inserirCoordenada(c);
        }
        esperar(() -> dao.getCoordenadasCount() == 2);
        assertEquals(List.of("1.0", "2.0"), latitudes(dao.buscarCoordenadas()));

        // Flag 1 drops the row from the pending list, but the count still includes it: one pending
        // row, two in total.
        dao.atualizarStatusEnvio(dao.buscarCoordenadas().get(0), 1);
        esperar(() -> dao.buscarCoordenadas().size() == 1);
        assertEquals(List.of("2.0"), latitudes(dao.buscarCoordenadas()));
        assertEquals(2, dao.getCoordenadasCount());

        // Resetting every flag to 0 brings both rows back into the pending list.
        dao.atualizarStatusEnvioParaFalseDeTodasAsCoordenadas();
        esperar(() -> dao.buscarCoordenadas().size() == 2);

        dao.excluirCoordenada(dao.buscarCoordenadas().get(0).getIdCoordenada());
        esperar(() -> dao.getCoordenadasCount() == 1);
        assertEquals(List.of("2.0"), latitudes(dao.buscarCoordenadas()));
    }

    private static GpsStatusEntity status(String dsStatus, int minuto) {
        GpsStatusEntity status = new GpsStatusEntity();
        status.setCdUsuario("007");
        status.setNmEmpresa("acme");
        status.setDtRegistro(String.format("2026-12-01 10:%02d:00", minuto));
        status.setDsStatus(dsStatus);
        status.setEnviandoParaServidor(0);
        return status;
    }

    @Test
    public void statusRepetidoEmVinteMinutosNaoEGuardado() throws Exception {
        final GPSStatusDAO dao = new GPSStatusDAO(app);
        dao.inserirGpsStatus(status("GPS_ON", 1));
        // The same status in a different case one minute later is dropped, so the comparison
        // ignores case. GPS_OFF differs and is kept.
        dao.inserirGpsStatus(status("gps_on", 2));
        dao.inserirGpsStatus(status("GPS_OFF", 3));
        esperar(() -> dao.buscarStatusGps().size() == 2);
        assertEquals("GPS_ON", dao.buscarStatusGps().get(0).getDsStatus());
        assertEquals("GPS_OFF", dao.buscarStatusGps().get(1).getDsStatus());

        // Statuses alternate at minutes 58 down to 49, so none repeats the one before it. With the
        // earlier two and FIM that makes 13 rows, and the assertions expect the list to give the
        // ten earliest: 10:00, 10:01, 10:03, then 10:49 to 10:55.
        for (int minuto = 58; minuto > 48; minuto--) {
            dao.inserirGpsStatus(status(minuto % 2 == 0 ? "GPS_ON" : "GPS_OFF", minuto));
        }
        // Dated 10:00 so that it sorts before every other row. Waiting until it heads the list
        // marks the end of the inserts.
        dao.inserirGpsStatus(status("FIM", 0));
        esperar(() -> "FIM".equals(dao.buscarStatusGps().get(0).getDsStatus()));
        List<GpsStatusEntity> pendentes = dao.buscarStatusGps();
        assertEquals(10, pendentes.size());
        assertEquals("2026-12-01 10:01:00", pendentes.get(1).getDtRegistro());
        assertEquals("2026-12-01 10:55:00", pendentes.get(9).getDtRegistro());

        // Flagging FIM and deleting 10:01 moves the window by two rows: it now starts with GPS_OFF
        // at 10:03 and ends at 10:57.
        dao.atualizarStatusEnvio(pendentes.get(0), 1);
        dao.excluirStatusGps(pendentes.get(1));
        esperar(() -> "GPS_OFF".equals(dao.buscarStatusGps().get(0).getDsStatus()));
        assertEquals("2026-12-01 10:57:00", dao.buscarStatusGps().get(9).getDtRegistro());
    }

    @Test
    public void configuracaoGuardaUmValorPorChave() {
        // The second write replaces the first instead of adding a row. A key that was never
        // written reads back as null from the DAO, without the defaults that ConfigUtil adds.
        configuracaoDAO.persistirConfiguracao("GPS_N_TRY", "3");
        configuracaoDAO.persistirConfiguracao("GPS_N_TRY", "5");
        assertEquals("5", configuracaoDAO.buscarConfiguracao("GPS_N_TRY"));
        assertNull(configuracaoDAO.buscarConfiguracao("GPS_SLEEP_TRY"));
    }
}
