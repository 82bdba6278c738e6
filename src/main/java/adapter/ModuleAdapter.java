package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.talnono.R;
import cn.talnono.domain.ShowModuleToHome;

/**
 * The home page's module rows (the class page data's "showmoduletohome"): one row per module, by its title.
 * Written from its caller (HomeFragment), which fills the list it hands over and notifies.
 */
public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleViewHolder> {
    private final Context context;
    private final List<ShowModuleToHome> modules;

    public ModuleAdapter(Context context, List<ShowModuleToHome> modules) {
        this.context = context;
        this.modules = modules;
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ModuleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_title_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, int position) {
        holder.titleText.setText(modules.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return modules.size();
    }

    static class ModuleViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;

        ModuleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.row_title);
        }
    }
}
