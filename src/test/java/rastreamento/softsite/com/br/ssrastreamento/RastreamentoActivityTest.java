package rastreamento.softsite.com.br.ssrastreamento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import rastreamento.softsite.com.br.ssrastreamento.activity.RastreamentoActivity;
import rastreamento.softsite.com.br.ssrastreamento.dao.CoordenadaDAO;
import rastreamento.softsite.com.br.ssrastreamento.entity.Configuracao;
import rastreamento.softsite.com.br.ssrastreamento.entity.Coordenada;
import rastreamento.softsite.com.br.ssrastreamento.entity.UserCredentials;
import rastreamento.softsite.com.br.ssrastreamento.service.RastreamentoGoogleApiClientService;

/** Jobs 1, 2 and 3: the screen, its settings and "Enviar". */
@RunWith(RobolectricTestRunner.class)
public class RastreamentoActivityTest extends BaseTeste {

    private RastreamentoActivity tela;

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private void digitar(int id, String valor) {
        ((TextView) tela.findViewById(id)).setText(valor);
    }

    private void guardarCoordenada(String empresa, String usuario, String latitude) throws Exception {
        final CoordenadaDAO coordenadaDAO = new CoordenadaDAO(app);
        final long antes = coordenadaDAO.getCoordenadasCount();
        Coordenada c = new Coordenada();
        c.setEmpresa(empresa);
        c.setCdUsuario(usuario);
        c.setLatitude(latitude);
        c.setLongitude("-46.6");
        c.setDtCoordStr("2026-12-01 10:00:0" + antes);
        c.setPrecisao("5");
        c.setOrigem("gps");
        c.setEnviandoParaServidor(0);
        coordenadaDAO.inserirCoordenada(c);
        esperar(() -> coordenadaDAO.getCoordenadasCount() == antes + 1);
    }

    @Test
    public void telaMostraOQueEstaGuardado() throws Exception {
        configuracaoDAO.persistirConfiguracao(Configuracao.USUARIO, "007");
        configuracaoDAO.persistirConfiguracao(Configuracao.EMPRESA, "acme");
        configuracaoDAO.persistirConfiguracao(Configuracao.GPS_BASE_URL, "http://servidor/gsservices");
        configuracaoDAO.persistirConfiguracao(Configuracao.GPS_HOUR_START, "07:30");
        configuracaoDAO.persistirConfiguracao(Configuracao.DT_ULTIMO_SINCRONIMO, "01/12/2026 10:00:00");
        guardarCoordenada("acme", "007", "-23.5");
        guardarCoordenada("acme", "007", "-23.6");

        tela = Robolectric.buildActivity(RastreamentoActivity.class).setup().get();

        assertEquals("2", texto(R.id.txtViewValorQuantidadeBanco));
        assertEquals("007", texto(R.id.txtValorVendedor));
        assertEquals("acme", texto(R.id.txtValorEmpresa));
        assertEquals("http://servidor/gsservices", texto(R.id.edtServidor));
        assertEquals("07:30", texto(R.id.edtHorarioInicial));
        assertEquals("01/12/2026 10:00:00", texto(R.id.txtViewValorUltimoSincronismo));
        assertEquals("Sem Coordenada", texto(R.id.tvLatitudeValue));
        assertEquals("Sem Coordenada", texto(R.id.tvLongitudeValue));
    }

    @Test
    public void telaDestruidaNaoRecebeMaisCoordenadas() {
        tela = Robolectric.buildActivity(RastreamentoActivity.class).setup().destroy().get();

        LocalBroadcastManager.getInstance(app).sendBroadcastSync(
                new Intent(RastreamentoGoogleApiClientService.ACTION_LOCATION_BROADCAST)
                        .putExtra("extra_latitude", "-23.5").putExtra("extra_longitude", "-46.6"));

        assertEquals("Sem Coordenada", texto(R.id.tvLatitudeValue));
    }

    @Test
    public void atualizarGuardaOsCamposPreenchidosERecarregaOsVazios() {
        configuracaoDAO.persistirConfiguracao(Configuracao.GPS_HOUR_FINISH, "18:00");
        tela = Robolectric.buildActivity(RastreamentoActivity.class).setup().get();

        digitar(R.id.edtServidor, "http://127.0.0.1:8185/gsservices");
        digitar(R.id.edtHorarioInicial, "06:00");
        digitar(R.id.edtHorarioFinal, "");
        digitar(R.id.edtDistancia, "15");
        digitar(R.id.edtTempoGPS, "100,1000");
        tela.findViewById(R.id.buttonAtualizar).performClick();

        assertEquals("http://127.0.0.1:8185/gsservices", configuracaoDAO.buscarConfiguracao(Configuracao.GPS_BASE_URL));
        assertEquals("06:00", configuracaoDAO.buscarConfiguracao(Configuracao.GPS_HOUR_START));
        assertEquals("15", configuracaoDAO.buscarConfiguracao(Configuracao.GPS_MIN_DISTANCE));
        assertEquals("100,1000", configuracaoDAO.buscarConfiguracao(Configuracao.GPS_TIMER_BATTERY));
        assertEquals("18:00", configuracaoDAO.buscarConfiguracao(Configuracao.GPS_HOUR_FINISH));
        assertEquals("18:00", texto(R.id.edtHorarioFinal));
    }

    /** The server answers 500 to the coordinate whose latitude is "1.0", 200 to the others. */
    private void abrirComServidor() throws Exception {
        tela = Robolectric.buildActivity(RastreamentoActivity.class).setup().get();
        digitar(R.id.edtServidor, servir(request -> new MockResponse().setResponseCode(
                request.getBody().clone().readUtf8().contains("\"1.0\"") ? 500 : 200)));
        tela.findViewById(R.id.buttonAtualizar).performClick();
    }

    @Test
    public void enviarPostaCadaCoordenadaEExcluiAsEnviadas() throws Exception {
        guardarCoordenada("acme", "007", "-23.5");
        guardarCoordenada("acme", null, "-23.6");
        UserCredentials.empresa = "nova";
        UserCredentials.usuario = "42";
        abrirComServidor();

        tela.findViewById(R.id.btnEnviar).performClick();

        final CoordenadaDAO coordenadaDAO = new CoordenadaDAO(app);
        esperar(() -> coordenadaDAO.getCoordenadasCount() == 0);
        assertEquals(2, recebidas.size());
        List<String> enviadas = new ArrayList<>();
        for (RecordedRequest r : recebidas) {
            assertEquals("POST", r.getMethod());
            assertEquals("/gsservices/gps/gpsCoord/", r.getPath());
            assertTrue(r.getHeader("Content-Type").startsWith("application/json"));
            JSONObject json = new JSONObject(r.getBody().readUtf8());
            assertEquals(r.getHeader("empresa"), json.getString("empresa"));
            enviadas.add(json.getString("latitude") + " " + json.getString("empresa") + " " + json.getString("cdUsuario"));
        }
        assertTrue(enviadas.toString(), enviadas.contains("-23.5 acme 007"));
        assertTrue(enviadas.toString(), enviadas.contains("-23.6 nova 42"));
        assertTrue(configuracaoDAO.buscarConfiguracao(Configuracao.DT_ULTIMO_SINCRONIMO)
                .matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void enviarGuardaAsRecusadasEAsSemUsuario() throws Exception {
        guardarCoordenada("acme", "007", "1.0");
        guardarCoordenada(null, null, "-23.6");
        abrirComServidor();

        tela.findViewById(R.id.btnEnviar).performClick();

        esperar(() -> recebidas.size() == 1);
        Thread.sleep(300); // time for the answer, and for a delete that should not come
        esperar(() -> true);
        assertEquals(2, new CoordenadaDAO(app).getCoordenadasCount());
        assertEquals(1, recebidas.size());
    }
}
