package rastreamento.softsite.com.br.ssrastreamento;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import rastreamento.softsite.com.br.ssrastreamento.activity.RastreamentoActivity;
import rastreamento.softsite.com.br.ssrastreamento.dao.CoordenadaDAO;
import rastreamento.softsite.com.br.ssrastreamento.entity.Configuracao;
import rastreamento.softsite.com.br.ssrastreamento.entity.Coordenada;
import rastreamento.softsite.com.br.ssrastreamento.entity.UserCredentials;
import rastreamento.softsite.com.br.ssrastreamento.service.RastreamentoGoogleApiClientService;

/** Job 4: the tracking service as the screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class RastreamentoServiceTest extends BaseTeste {

    private RastreamentoActivity tela;
    private LocationManager locationManager;

    /** Opens the screen, grants the location permission as the user would and starts the service it asks for. */
    private void iniciar() {
        tela = Robolectric.buildActivity(RastreamentoActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tela.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        Intent iniciado = shadowOf(app).getNextStartedService();
        assertEquals(RastreamentoGoogleApiClientService.class.getName(), iniciado.getComponent().getClassName());
        Robolectric.buildService(RastreamentoGoogleApiClientService.class, iniciado).create().startCommand(0, 1);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix at the given day of the week and hour of a week in 2026. */
    private void simularFix(double latitude, int diaDaSemana, int hora) {
        Calendar momento = Calendar.getInstance();
        momento.set(2026, Calendar.DECEMBER, 6, hora, 15, 0); // a Sunday
        momento.add(Calendar.DAY_OF_MONTH, diaDaSemana - Calendar.SUNDAY);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(-46.63);
        location.setAccuracy(7.6f);
        location.setTime(momento.getTimeInMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        SystemClock.sleep(60000); // past the update interval, within which a fix is dropped
    }

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void fixNoHorarioDeTrabalhoEGuardadoEMostrado() throws Exception {
        UserCredentials.empresa = "acme";
        UserCredentials.usuario = "007";
        iniciar();

        simularFix(-23.55, Calendar.MONDAY, 10);

        final CoordenadaDAO coordenadaDAO = new CoordenadaDAO(app);
        esperar(() -> coordenadaDAO.getCoordenadasCount() == 1);
        Coordenada c = coordenadaDAO.buscarCoordenadas().get(0);
        assertEquals("acme", c.getEmpresa());
        assertEquals("007", c.getCdUsuario());
        assertEquals("-23.55", c.getLatitude());
        assertEquals("-46.63", c.getLongitude());
        assertEquals("2026-12-07 10:15:00", c.getDtCoordStr());
        assertEquals("8", c.getPrecisao());
        assertEquals("gps", c.getOrigem());
        assertEquals(Integer.valueOf(0), c.getEnviandoParaServidor());
        assertEquals("-23.55", texto(R.id.tvLatitudeValue));
        assertEquals("-46.63", texto(R.id.tvLongitudeValue));
    }

    @Test
    public void fixForaDoDiaOuDoHorarioNaoContam() throws Exception {
        iniciar();

        simularFix(-23.55, Calendar.SATURDAY, 10);
        simularFix(-23.56, Calendar.MONDAY, 7);
        simularFix(-23.57, Calendar.MONDAY, 23);
        simularFix(-23.58, Calendar.TUESDAY, 8);

        final CoordenadaDAO coordenadaDAO = new CoordenadaDAO(app);
        esperar(() -> coordenadaDAO.getCoordenadasCount() == 1);
        assertEquals("-23.58", coordenadaDAO.buscarCoordenadas().get(0).getLatitude());
        assertEquals("-23.58", texto(R.id.tvLatitudeValue));
    }

    private LocationRequest pedido() {
        List<LocationRequest> pedidos = shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER);
        return pedidos.get(pedidos.size() - 1);
    }

    @Test
    public void intervaloSegueABateriaEDistanciaAConfiguracao() {
        BatteryManager bateria = (BatteryManager) app.getSystemService(Context.BATTERY_SERVICE);
        shadowOf(bateria).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 51);
        iniciar();
        assertEquals(2000, pedido().getIntervalMillis());
        assertEquals(2.0f, pedido().getMinUpdateDistanceMeters(), 0);

        shadowOf(bateria).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 50);
        configuracaoDAO.persistirConfiguracao(Configuracao.GPS_MIN_DISTANCE, "25");
        Robolectric.buildService(RastreamentoGoogleApiClientService.class).create().startCommand(0, 2);
        assertEquals(5000, pedido().getIntervalMillis());
        assertEquals(25.0f, pedido().getMinUpdateDistanceMeters(), 0);
    }
}
