/*
 * Checks the trips list on MainActivity, with the Api helper reset before each test. A get_viajes
 * reply with two trips must fill the list rows with amount, origin and destination. Only the first
 * trip, status 10, shows the signature row, whose button opens a dialog naming the receiver. A
 * reply with response "false" must show its message as a toast.
 */
package ixsaza.moobi;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ixsaza.moobi.main.MainActivity;
import ixsaza.moobi.user.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViajesTest {

    @Before
    public void setUp() throws Exception {
        Api.reset();
    }

    @Test
    public void theUsersTripsShowAndADeliveredOneItsSignature() throws Exception {
        Api.answer("get_viajes", "{\"response\":\"true\",\"viajes\":["
                + "{\"fecha_registro\":\"2024-05-01\",\"costo_total\":\"350.00\",\"direccion_salida\":\"Av. Corrientes 1234\","
                + "\"direccion_entrega\":\"Av. Santa Fe 2850\",\"id_status_viaje\":\"10\",\"nombre_recibe\":\"Juan Pérez\",\"firma\":\"\"},"
                + "{\"fecha_registro\":\"2024-05-02\",\"costo_total\":\"520.50\",\"direccion_salida\":\"Calle 7 845\","
                + "\"direccion_entrega\":\"Av. Rivadavia 6020\",\"id_status_viaje\":\"3\"}]}");
        MainActivity main = MainActivityTest.open("1");
        assertEquals("7", Api.request("get_viajes").getRequestUrl().queryParameter("id_usuario"));
        final ListView list = (ListView) main.findViewById(R.id.list_viajes);
        Api.waitFor(() -> list.getAdapter() != null);
        // Asking the adapter for each row with a null convertView builds fresh row views without
        // the ListView being laid out.
        View entregado = list.getAdapter().getView(0, null, list);
        View enCamino = list.getAdapter().getView(1, null, list);
        assertEquals("350.00 ARs", ((TextView) entregado.findViewById(R.id.tripAmount)).getText().toString());
        assertEquals("Av. Santa Fe 2850", ((TextView) entregado.findViewById(R.id.destino)).getText().toString());
        assertEquals("Calle 7 845", ((TextView) enCamino.findViewById(R.id.origen)).getText().toString());
        // Status "10" (first trip) shows the signature row and status "3" hides it; "Recibio: "
        // plus nombre_recibe is expected in the dialog below.
        assertEquals(View.VISIBLE, entregado.findViewById(R.id.lytfirma).getVisibility());
        assertEquals(View.GONE, enCamino.findViewById(R.id.lytfirma).getVisibility());
        entregado.findViewById(R.id.verfirma).performClick();
        Dialog firma = ShadowDialog.getLatestDialog();
        assertEquals("Recibio: Juan Pérez", ((TextView) firma.findViewById(R.id.nombre_recibe)).getText().toString());
    }

    @Test
    public void aFalseAnswerToastsItsMessage() throws Exception {
        Api.answer("get_viajes", "{\"response\":\"false\",\"message\":\"No tiene viajes registrados\"}");
        MainActivityTest.open("1");
        // The toast is awaited rather than checked at once because the reply is handled after open
        // returns.
        Api.waitFor(() -> "No tiene viajes registrados".equals(ShadowToast.getTextOfLatestToast()));
    }
}
