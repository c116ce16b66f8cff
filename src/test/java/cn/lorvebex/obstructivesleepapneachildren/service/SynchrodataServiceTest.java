/*
 * Checks that the sync service sends an unlocked state-2 record with its photos and leaves a
 * locked record local. It first points the service at a server that accepts the connection but
 * never replies, then at the test server. The server base URL is read from the osa.server system
 * property, so the property is set before each run phase. Record state is followed through the
 * local store: 1 while an upload is under way, 2 again after a failure, and the record gone once
 * sent.
 */
package cn.lorvebex.obstructivesleepapneachildren.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.lorvebex.obstructivesleepapneachildren.AppTest;
import cn.lorvebex.obstructivesleepapneachildren.model.Patient;
import cn.lorvebex.obstructivesleepapneachildren.model.Picture;
import cn.lorvebex.obstructivesleepapneachildren.sqlit.PatientModelDB;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

public class SynchrodataServiceTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Picture photo(String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        // Each file holds its own name, so the uploaded bytes can be matched to their photo.
        Files.writeString(file.toPath(), name);
        return new Picture(file.getPath());
    }

    private int state(long sqlitId) {
        // get() throws if the record is no longer stored, so this is only called while the record
        // exists.
        return PatientModelDB.getPatientList(context).stream().filter(p -> p.getSqlitId() == sqlitId).findFirst().get().getSalitState();
    }

    @Test
    public void uploadsUnlockedRecordsWithPhotosAfterPuttingBackFailedOnes() throws Exception {
        login();
        Patient patient = new Patient();
        patient.setName("张三");
        patient.setSalitState(2);
        patient.setFaceFront(0, photo("front"));
        patient.setPictures(List.of(photo("extra")));
        PatientModelDB.savePatient(context, patient);
        Patient locked = new Patient();
        PatientModelDB.savePatient(context, locked);
        // This record is locked, so the service must skip it and leave it at state 0.
        PatientModelDB.lock(context, locked.getSqlitId());

        // a server that takes the call and never answers; closing it makes the call fail
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("osa.server", "http://127.0.0.1:" + silent.getLocalPort() + "/v1/");
        Robolectric.buildService(SynchrodataService.class).create().startCommand(0, 0);
        // Advances the main looper 6 seconds; while the call hangs, the record is at state 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, state(patient.getSqlitId()));
        silent.close();
        // Once the connection drops, the failed record is put back to state 2.
        waitFor(() -> state(patient.getSqlitId()) == 2);

        System.setProperty("osa.server", server.baseUrl());
        // With the test server set, moving the clock on lets a later run upload the record, which
        // is then removed locally.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> PatientModelDB.getPatientList(context).size() == 1);
        assertEquals(0, state(locked.getSqlitId()));
        assertEquals(1, server.patients().size());
        // The server keeps the record as a map, so a Gson round trip turns it into a Patient.
        Patient sent = new Gson().fromJson(new Gson().toJson(server.patients().get(0)), Patient.class);
        assertEquals("张三", sent.getName());
        // The record carries the logged-in user's id, which reads back from the map as a Long.
        assertEquals(1L, server.patients().get(0).get("registerUserId"));
        // The server stores uploaded files under the path the record names, so each photo's bytes
        // must match what was written.
        assertArrayEquals("front".getBytes(), server.files().get(sent.getFaceFront(0).getPath()));
        assertArrayEquals("extra".getBytes(), server.files().get(sent.getPictures().get(0).getPath()));
    }
}
