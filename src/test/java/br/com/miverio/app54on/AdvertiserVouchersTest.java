package br.com.miverio.app54on;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** V11: coupons: list, default texts, a new one from a template in the designer (another background picked from its strip), deleting one. */
public class AdvertiserVouchersTest extends AdvertiserBase {

    @Test
    public void couponFromTemplateThenDelete() throws Exception {
        central("4501", "Padaria Pão Quente");
        click(R.id.bt_voucher);
        see("Café grátis");
        assertTrue(shown(), shown().contains("10% OFF"));

        click(R.id.bt_config);
        runUntil(() -> current().findViewById(R.id.button_gravar).getVisibility() == View.VISIBLE, "the coupon settings");
        assertEquals("Padaria Pão Quente", ((EditText) current().findViewById(R.id.assinatura)).getText().toString());
        type(R.id.msgtexto, "Válido só no balcão.");
        click(R.id.button_gravar);
        runUntil(() -> current() instanceof Home_Anunciante_Voucher, "back on the list");
        assertEquals("Válido só no balcão.", portalRow("SELECT msgtexto FROM voucher_config WHERE codcli='4501'").get("msgtexto"));

        click(R.id.bt_novo);
        assertTrue(current() instanceof Home_Anunciante_Voucher_Editar);
        see("Toque num modelo para usá-lo.");
        RecyclerView grid = current().findViewById(R.id.recyclerViewTemplates);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1500);
        assertEquals(4, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        runUntil(() -> current() instanceof Home_Anunciante_Voucher_Layout && current().findViewById(R.id.centrobig) != null, "the designer");
        see("20% OFF");
        // another background from the templates strip: each tile shows its picture and name, nothing of the designer's
        click(R.id.buttonTemplates);
        RecyclerView strip = current().findViewById(R.id.recyclerViewTemplates);
        runUntil(() -> strip.getAdapter().getItemCount() == 3, "the templates strip");
        strip.scrollToPosition(2);
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 300);
        View tile = strip.findViewHolderForAdapterPosition(2).itemView;
        List<String> onTile = new ArrayList<>();
        walk(tile, onTile);
        assertEquals(Arrays.asList("t3.jpg"), onTile);
        tile.performClick();
        click(R.id.buttongravar);
        // saved, then its picture taken and sent, then back on the list
        runUntil(() -> current() instanceof Home_Anunciante_Voucher, "back on the list");
        see("20% OFF");
        Map<String, String> v = portalRow("SELECT * FROM vouchers WHERE codcli='4501' ORDER BY id DESC");
        assertEquals("1|t3.jpg", v.get("salvo") + "|" + v.get("imgfundo"));
        assertEquals("Promoção", portalRow("SELECT valor FROM voucher_campos WHERE docid=? AND campo='top1center'", v.get("id")).get("valor"));
        assertTrue(v.get("imagem"), Integer.parseInt(v.get("imagem")) > 0);

        ListView list = current().findViewById(R.id.listfeed);
        int row = 1;
        while (!"10% OFF".equals(list.getAdapter().getItem(row))) row++;
        list.performItemClick(list.getChildAt(row), row, 0);
        settle(300);
        assertTrue(current() instanceof Home_Anunciante_Voucher_Editar);
        click(R.id.bt_apagar);
        answer(AlertDialog.BUTTON_POSITIVE);
        runUntil(() -> current() instanceof Home_Anunciante_Voucher, "back on the list");
        settle(500);
        assertTrue(shown(), !shown().contains("10% OFF"));
        assertEquals(null, portalRow("SELECT * FROM vouchers WHERE id=1"));
    }

    /** Back from the background the list reloads and the server fails (500): no coupon stays shown that the list no longer holds (tapping one would crash the app). */
    @Test
    public void failedReloadOnResumeShowsNoStaleCoupons() throws Exception {
        central("4501", "Padaria Pão Quente");
        click(R.id.bt_voucher);
        see("Café grátis");
        portalExec("DROP TABLE vouchers");   // the server answers 500
        awayAndBack();
        assertFalse(shown(), shown().contains("Café grátis"));
    }

    /** In the designer, the colour picker confirmed with no colour chosen (none picked before) leaves the field's colour as it was. */
    @Test
    public void colourPickerConfirmedWithoutChoiceKeepsField() throws Exception {
        designer();
        see("20% OFF");
        EditText centro = current().findViewById(R.id.centrobig);
        int cor = centro.getCurrentTextColor();
        type(R.id.centrobig, "30% OFF");
        click(R.id.buttonFColor);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(current() instanceof Home_Anunciante_Voucher_Layout && !current().isFinishing());
        assertEquals(cor, centro.getCurrentTextColor());
    }

    /** The designer's templates strip shown, a search typed: until its answer is shown, the strip's rows stay what the strip was told of. */
    @Test
    public void templatesStripChangesOnlyWithTheAnswer() throws Exception {
        designer();
        click(R.id.buttonTemplates);
        RecyclerView strip = current().findViewById(R.id.recyclerViewTemplates);
        runUntil(() -> strip.getAdapter().getItemCount() == 3, "the templates strip");
        EditText busca = current().findViewById(R.id.buscarimagem);
        carrega(() -> busca.setText("Aniversário"));   // its answer read, not yet shown
        assertEquals(3, strip.getAdapter().getItemCount());
        runUntil(() -> strip.getAdapter().getItemCount() == 1, "the search's template");
    }

    /** In the designer, a picture picked from a cloud gallery (its provider gives no file path) is sent as an upload. */
    @Test
    public void pictureWithoutFilePathIsSent() throws Exception {
        designer();
        click(R.id.buttonUploads);
        click(R.id.buttonGaleria);
        ShadowActivity.IntentForResult pick = shadowOf(current()).getNextStartedActivityForResult();
        Uri foto = Uri.parse("content://com.google.android.apps.photos.contentprovider/-1/1/foto.jpg");
        shadowOf(app().getContentResolver()).registerInputStream(foto, new ByteArrayInputStream(new byte[4096]));
        shadowOf(current()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(foto));
        assertEquals("4096", stored("SELECT tamanho FROM voucher_uploads WHERE userid=?", userid).get("tamanho"));
    }

    /** The designer, opened on the second template of a new coupon. */
    private void designer() throws Exception {
        central("4501", "Padaria Pão Quente");
        click(R.id.bt_voucher);
        see("Café grátis");
        click(R.id.bt_novo);
        RecyclerView grid = current().findViewById(R.id.recyclerViewTemplates);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1500);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        runUntil(() -> current() instanceof Home_Anunciante_Voucher_Layout && current().findViewById(R.id.centrobig) != null, "the designer");
    }
}
