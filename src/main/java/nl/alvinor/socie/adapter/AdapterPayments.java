/*
 * Lists payments as transaction rows with a title, the created date colored through LabelHelper,
 * and an amount formatted by CurrencyHelper. A "DONATION" payment is titled with its donation's
 * name, looked up in DataController, and gets a gray amount label. Any other type gets the generic
 * charge title and a green label.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.LabelHelper;
import nl.alvinor.socie.model.Donation;
import nl.alvinor.socie.model.Payment;

public class AdapterPayments extends ArrayAdapter<Payment> {
    private final Context context;
    private final List<Payment> payments;

    /**
     * The List<?> is cast unchecked to List<Payment>; the same list backs super and the payments
     * field.
     */
    public AdapterPayments(Context context, List<?> payments) {
        super(context, R.layout.adapter_view_transaction, (List<Payment>) payments);
        this.context = context;
        this.payments = (List<Payment>) payments;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Payment payment = payments.get(position);

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.adapter_view_transaction, null);

            final AdapterPayments.ViewHolder holder = new AdapterPayments.ViewHolder();
            holder.tvTitle = (TextView) view.findViewById(R.id.tvName);
            holder.tvSub = (TextView) view.findViewById(R.id.tvSub);
            holder.tvAmount = (TextView) view.findViewById(R.id.tvAmount);

            view.setTag(holder);
        }

        AdapterPayments.ViewHolder holder = (AdapterPayments.ViewHolder) view.getTag();

        // The comparison ignores case; getType must be non-null here, since equalsIgnoreCase is
        // called on it.
        if (payment.getType().equalsIgnoreCase("DONATION")) {
            // When the donation id has no match, the title is set to an empty string so a recycled
            // row does not keep the previous row's title.
            Donation donation = DataController.getInstance().getDonation(payment.getDonation_id());
            if (donation != null) {
                holder.tvTitle.setText(donation.getName());
            } else {
                holder.tvTitle.setText("");
            }
            // The background is set in both branches so a recycled row never keeps the other
            // type's color.
            holder.tvAmount.setBackgroundResource(R.drawable.label_transaction_gray);
        } else {
            holder.tvTitle.setText(context.getResources().getString(R.string.payments_charge));
            holder.tvAmount.setBackgroundResource(R.drawable.label_transaction_green);
        }

        holder.tvSub.setText(DateHelper.getSimpleDateFormat(context, payment.getCreated()));
        LabelHelper.setTextColor(context, payment.getCreated(), holder.tvSub);
        // The amount is formatted by CurrencyHelper from getAmount.
        holder.tvAmount.setText(CurrencyHelper.getCurrency(payment.getAmount()));

        return view;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        if (payments == null) {
            return 0;
        }
        return payments.size();
    }

    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSub;
        public TextView tvAmount;
    }
}
