/*
 * A location tracking service. onStartCommand registers it with the GPS provider, using a distance
 * and an interval picked from the stored settings and the current battery level, and onDestroy
 * removes that registration. Each fix reaches onLocationChanged, which drops it outside the
 * configured working days and hours. Otherwise the fix becomes a Coordenada for the logged-in
 * company and user and is stored with its sending flag at 0. Its latitude and longitude are then
 * broadcast locally. The working-hours settings are read again for every fix, so changes to them
 * apply from the next fix on.
 */
package rastreamento.softsite.com.br.ssrastreamento.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import rastreamento.softsite.com.br.ssrastreamento.dao.CoordenadaDAO;
import rastreamento.softsite.com.br.ssrastreamento.entity.Configuracao;
import rastreamento.softsite.com.br.ssrastreamento.entity.Coordenada;
import rastreamento.softsite.com.br.ssrastreamento.entity.GPSConf;
import rastreamento.softsite.com.br.ssrastreamento.entity.UserCredentials;
import rastreamento.softsite.com.br.ssrastreamento.util.ConfigUtil;
import rastreamento.softsite.com.br.ssrastreamento.util.Constantes;

/**
 * Tracking service. Stand-in for the Google Play services location client, which can't run on
 * this host: the fixes come from the framework's LocationManager, GPS provider. Each fix taken on
 * a working day within the working hours is stored as a pending Coordenada and broadcast to the
 * screen.
 */
public class RastreamentoGoogleApiClientService extends Service implements LocationListener {

    private static final String TAG = RastreamentoGoogleApiClientService.class.toString();

    public static final String ACTION_LOCATION_BROADCAST = RastreamentoGoogleApiClientService.class.getName() + ".LocationBroadcast";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read once per start, so a later change in battery level does not alter the interval
        // until onStartCommand runs again.
        GPSConf gpsConf = buscarGPSConf();
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    gpsConf.getIntervalo(), gpsConf.getDeslocamento(), this);
        } catch (SecurityException e) {
            // Without location permission the service keeps running but receives no fixes.
            Log.e(TAG, "Sem permissao de localizacao", e);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and registers again.
        return START_STICKY;
    }

    /**
     * The distance in metres, and the interval in ms of the GPS_TIMER_BATTERY pair
     * ("level,ms" joined by "-") with the lowest level at or above the current battery level.
     */
    private GPSConf buscarGPSConf() {
        GPSConf gpsConf = new GPSConf();
        gpsConf.setDeslocamento(Integer.parseInt(ConfigUtil.buscarConfiguracao(this, Configuracao.GPS_MIN_DISTANCE)));

        int bateria = ((BatteryManager) getSystemService(Context.BATTERY_SERVICE))
                .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // Starts above any possible level, so the first pair that qualifies is taken and only a
        // lower qualifying level can replace it. Example: "20,60000-50,30000-100,10000" at 35%
        // battery: 20 is below 35 and skipped, 50 is chosen, and 100 is not lower, so the interval
        // is 30000. If no level reaches the battery level, setIntervalo is never called.
        int nivelEscolhido = Integer.MAX_VALUE;
        for (String par : ConfigUtil.buscarConfiguracao(this, Configuracao.GPS_TIMER_BATTERY).split("-")) {
            String[] nivelTempo = par.split(",");
            int nivel = Integer.parseInt(nivelTempo[0].trim());
            if (nivel >= bateria && nivel < nivelEscolhido) {
                nivelEscolhido = nivel;
                gpsConf.setIntervalo(Integer.parseInt(nivelTempo[1].trim()));
            }
        }

        return gpsConf;
    }

    /**
     * True on a day of GPS_DIAS_TRABALHO (Calendar.DAY_OF_WEEK numbers split by ";") between
     * GPS_HOUR_START and GPS_HOUR_FINISH ("HH:mm").
     */
    private boolean horarioDeTrabalho(Calendar momento) {
        String dia = String.valueOf(momento.get(Calendar.DAY_OF_WEEK));
        // Minutes since midnight, for example 07:30 gives 450. Both bounds are inclusive.
        int minutos = momento.get(Calendar.HOUR_OF_DAY) * 60 + momento.get(Calendar.MINUTE);

        // Days are compared as text with Calendar numbering, where Sunday is 1, so the list must
        // hold exact values such as "2", with no spaces.
        return Arrays.asList(ConfigUtil.buscarConfiguracao(this, Configuracao.GPS_DIAS_TRABALHO).split(";")).contains(dia)
                && minutos >= minutosDoDia(ConfigUtil.buscarConfiguracao(this, Configuracao.GPS_HOUR_START))
                && minutos <= minutosDoDia(ConfigUtil.buscarConfiguracao(this, Configuracao.GPS_HOUR_FINISH));
    }

    private static int minutosDoDia(String horario) {
        String[] horaMinuto = horario.split(":");
        return Integer.parseInt(horaMinuto[0].trim()) * 60 + Integer.parseInt(horaMinuto[1].trim());
    }

    @Override
    public void onLocationChanged(Location location) {
        Calendar momento = Calendar.getInstance();
        // The time of the fix itself, not the time it arrived, decides working hours, and it
        // becomes the stored date.
        momento.setTimeInMillis(location.getTime());
        if (!horarioDeTrabalho(momento)) {
            return;
        }

        Coordenada coordenada = new Coordenada();
        coordenada.setEmpresa(UserCredentials.empresa);
        coordenada.setCdUsuario(UserCredentials.usuario);
        coordenada.setLatitude(String.valueOf(location.getLatitude()));
        coordenada.setLongitude(String.valueOf(location.getLongitude()));
        coordenada.setDtCoordStr(new SimpleDateFormat(Constantes.TIME_STAMP_FORMAT).format(momento.getTime()));
        coordenada.setPrecisao(String.valueOf(Math.round(location.getAccuracy())));
        coordenada.setOrigem(location.getProvider());
        // 0 keeps the coordinate in the pending list that buscarCoordenadas returns.
        coordenada.setEnviandoParaServidor(0);
        new CoordenadaDAO(this).inserirCoordenada(coordenada);

        Intent intent = new Intent(ACTION_LOCATION_BROADCAST);
        intent.putExtra("extra_latitude", coordenada.getLatitude());
        intent.putExtra("extra_longitude", coordenada.getLongitude());
        // A local broadcast, so only receivers registered in this process get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // Abstract before API 30.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }

    /**
     * Removing the listener stops fixes from arriving after the service has ended.
     */
    @Override
    public void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
