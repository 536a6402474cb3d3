/*
 * Looks up advertisements in the shared DataController and shows them in a view. hasAdvertisement
 * and initAdvertisement both treat an advertisement as present only when it has an image id.
 * initAdvertisement then reveals the advertisement container, labels it with the SPONSORS module's
 * name and loads the large image. When a URL is set, tapping opens it through an ACTION_VIEW
 * intent and logs an analytics event. isVisible separately decides from the status and dates
 * whether an advertisement should be shown.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.Advertisement;
import nl.alvinor.socie.model.Module;
import nl.alvinor.socie.util.UtilAnalytics;

public class AdvertisementHelper {

    public static boolean hasAdvertisement(String advertisementId) {
        Advertisement advertisement = DataController.getInstance().getAdvertisement(advertisementId);
        return (advertisement != null && !TextUtils.isEmpty(advertisement.getImage_id()));
    }

    /**
     * view must contain viewAdvertisement, imageAdvertisement and tvLabel. When no usable
     * advertisement exists, the container's visibility is left untouched, so the layout's own
     * default applies.
     */
    public static void initAdvertisement(final Context context, View view, String advertisementId) {
        if (TextUtils.isEmpty(advertisementId))
            return;

        final Advertisement advertisement = DataController.getInstance().getAdvertisement(advertisementId);
        if (advertisement != null && !TextUtils.isEmpty(advertisement.getImage_id())) {
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.viewAdvertisement);

            relativeLayout.setVisibility(View.VISIBLE);

            Module module = DataController.getInstance().getModuleByType("SPONSORS");
            // If there is no SPONSORS module or it has no name, tvLabel keeps whatever text the
            // layout gives it.
            if (module != null && !TextUtils.isEmpty(module.getName())) {
                TextView tvLabel = (TextView) view.findViewById(R.id.tvLabel);
                tvLabel.setText(module.getName());
            }

            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.imageAdvertisement);
            imageView.setImageURI(ImageHelper.getLargeImageById(context, advertisement.getImage_id()));

            // Without a URL no click listener is set, so the advertisement is shown but cannot be
            // tapped.
            if (!TextUtils.isEmpty(advertisement.getUrl())) {
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View views) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(advertisement.getUrl())));
                        UtilAnalytics.logEvent(context, "Advertisement Opened");
                    }
                });
            }
        }
    }

    /**
     * A null advertisement is hidden and a null status counts as visible. VISIBLE in any case is
     * always shown, while CUSTOM is shown only when now falls strictly between the begin and end
     * dates. Any other status hides it.
     */
    public static boolean isVisible(Advertisement advertisement) {
        boolean result = false;

        if (advertisement != null) {
            if (advertisement.getStatus() == null) {
                result = true;
            } else {
                if (advertisement.getStatus().equalsIgnoreCase("VISIBLE")) {
                    result = true;
                } else if (advertisement.getStatus().equalsIgnoreCase("CUSTOM")) {
                    result = advertisement.getBeginDate().before(new Date()) && advertisement.getEndDate().after(new Date());
                }
            }
        }

        return result;
    }
}
