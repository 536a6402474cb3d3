/*
 * Shows a list of USCTransaction entries, each with its description, a formatted date tinted by
 * LabelHelper and a currency amount on a label chosen by the amount's sign. Rows are recycled
 * through a ViewHolder cached as the view's tag.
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
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.LabelHelper;
import nl.alvinor.socie.model.nested.USCTransaction;

public class AdapterTransactions extends ArrayAdapter<USCTransaction> {

    private final Context context;
    private final List<USCTransaction> transactions;

    public AdapterTransactions(Context context, List<?> objects) {
        super(context, R.layout.adapter_view_transaction, (List<USCTransaction>) objects);
        this.context = context;
        // The same list given to ArrayAdapter, cast without checking, so every element is assumed
        // to be a USCTransaction.
        this.transactions = (List<USCTransaction>) objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        USCTransaction tmpTransaction = this.transactions.get(position);

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_view_transaction, null);

            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvTitle.setText(tmpTransaction.getMutatieOmschrijving());
        holder.tvSub.setText(DateHelper.getSimpleDateFormat(this.context, tmpTransaction.getMutatieDatum()));
        // The date line's colour is derived from the same transaction date that was just
        // formatted.
        LabelHelper.setTextColor(this.context, tmpTransaction.getMutatieDatum(), holder.tvSub);

        holder.tvAmount.setText(CurrencyHelper.getCurrency(tmpTransaction.getMutatieBedrag()));
        // Only strictly positive amounts get the gray label; zero and negative amounts get green,
        // e.g. 12.50 is gray while 0 and -3 are green.
        if (tmpTransaction.getMutatieBedrag() > 0) {
            holder.tvAmount.setBackgroundResource(R.drawable.label_transaction_gray);
        } else {
            holder.tvAmount.setBackgroundResource(R.drawable.label_transaction_green);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
        if (this.transactions == null) {
            return 0;
        } else {
            return this.transactions.size();
        }
    }

    /**
     * Holds the three text views, looked up once per inflated row.
     */
    static class ViewHolder {
        public TextView tvTitle;
        public TextView tvSub;
        public TextView tvAmount;
    }
}
