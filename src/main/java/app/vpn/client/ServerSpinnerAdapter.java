/*
 * Spinner adapter over server-name strings whose closed view and drop-down rows are both inflated
 * from layout_dropdown by createItemView; only the boolean argument decides drop-down styling.
 * Each row's icon, and in the drop-down a carrier badge and title color, are chosen from
 * substrings of the server name. The spinner passed in supplies the selected position.
 */
package app.vpn.client;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.misaki.toravpn.R;

public class ServerSpinnerAdapter extends ArrayAdapter {
    public final Context context;
    public final Spinner spinner;

    public ServerSpinnerAdapter(Context context, String[] list, Spinner spinner) {
        super(context, android.R.layout.simple_spinner_dropdown_item, list);
        this.context = context;
        this.spinner = spinner;
    }

    @Override
    public View getDropDownView(int position, View svo, ViewGroup parent) {
        return createItemView(position, parent, true);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    public View createItemView(int position, ViewGroup parent, boolean isLayoutDropDown) {
        final String server = (String) super.getItem(position);

        View view = LayoutInflater.from(context).inflate(R.layout.layout_dropdown, parent, false);

        TextView spinnerTitle = view.findViewById(R.id.spinner_title);
        ImageView spinnerImage = view.findViewById(R.id.spinner_image);
        ImageView selectImage = view.findViewById(R.id.spinner_image_selected);

        spinnerTitle.setText(server);
        // The badge starts hidden and only the drop-down branch below can reveal it, so the closed
        // spinner never shows one; matching is case-sensitive on the two listed spellings, so "Ais
        // 1" gets a badge but "ais 1" does not, and the first matching carrier wins.
        selectImage.setVisibility(View.GONE);

        if (isLayoutDropDown) {
            // Only the row at the spinner's current selection uses colorAccent; every other
            // drop-down row is grey #A2A2A2.
            spinnerTitle.setTextColor(position == spinner.getSelectedItemPosition() ? b.i.c.a_2.b(context, R.color.colorAccent) : Color.parseColor("#A2A2A2"));
            // Carrier badge shown next to the server name
            if (server.contains("AIS") || server.contains("Ais")) {
                selectImage.setVisibility(View.VISIBLE);
                selectImage.setImageResource(R.drawable.ic_sim_ais);
            } else if (server.contains("DTAC") || server.contains("Dtac")) {
                selectImage.setVisibility(View.VISIBLE);
                selectImage.setImageResource(R.drawable.ic_sim_dtac);
            } else if (server.contains("TRUE") || server.contains("True")) {
                selectImage.setVisibility(View.VISIBLE);
                selectImage.setImageResource(R.drawable.ic_sim_true);
            }
        }

        spinnerImage.setImageResource(R.drawable.ic_icon_ovpn);

        // Zero marks no match, since Android never assigns 0 as a resource ID. Branches are tried
        // in order, so "Free SG" gets the free icon and "VIP JP" gets the Japan icon, because
        // country codes are checked before VIP.
        int iconResource = 0;
        if (server.startsWith("Free")) {
            iconResource = R.drawable.ic_icon_free;
        } else if (server.contains("SG")) {
            iconResource = R.drawable.ic_icon_singapore;
        } else if (server.contains("TH")) {
            iconResource = R.drawable.ic_icon_thailand;
        } else if (server.contains("JP")) {
            iconResource = R.drawable.ic_icon_japan;
        } else if (server.contains("KR")) {
            iconResource = R.drawable.ic_icon_korea;
        } else if (server.contains("VIP") || server.contains("ViP")) {
            iconResource = R.drawable.ic_icon_crown;
        }

        // Without a match the default OpenVPN icon stays
        if (iconResource != 0) {
            spinnerImage.setImageResource(iconResource);
        }

        return view;
    }

    @Override
    public View getView(int position, View listView, ViewGroup parent) {
        return createItemView(position, parent, false);
    }
}
