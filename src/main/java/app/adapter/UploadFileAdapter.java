/*
 * Lists attached files with a type icon, a progress bar and a close button, and lets the user
 * remove entries. setFiles stores the caller's list reference. getView binds the name, an icon
 * chosen by getFileIcon from the extension, and the upload progress. Tapping close removes the
 * entry from that shared list itself, calls FileRemoveListener.onRemove when a listener was given,
 * then refreshes the rows, so the caller's list and the display change together.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.DebouncedClickListener;

import cn.talnono.R;

import com.prisavan.bean.EditBoxData;

import java.util.List;

public class UploadFileAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public List<EditBoxData> files;
    public Context context;
    /**
     * May be null; removal still happens, only without the callback.
     */
    public FileRemoveListener listener;

    public UploadFileAdapter(Context context, FileRemoveListener listener) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    public void setFiles(List<EditBoxData> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        if (convertView == null) {
            holder = new FileViewHolder();
            convertView = inflater.inflate(R.layout.adapter_edit_box_up_file, null);
            holder.title = (TextView) convertView.findViewById(R.id.id_file_title);
            holder.close = (ImageView) convertView.findViewById(R.id.id_image_close);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.study_loading_progress_one);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }
        // Hidden at exactly 0 or 100 and shown for any other value; for example, 40 shows a bar
        // filled to 40.
        if(files.get(position).getPro() != 100 && files.get(position).getPro() != 0) {
            holder.progress.setVisibility(View.VISIBLE);
        } else {
            holder.progress.setVisibility(View.GONE);
        }
        holder.progress.setProgress(files.get(position).getPro());
        String fileName = files.get(position).getFileName();
        // Takes the text after the last dot, e.g. "notes.txt" gives "txt". A name with no dot
        // makes lastIndexOf return -1, so the whole name is used as the extension.
        String ext_ = fileName.substring(fileName.lastIndexOf(".") + 1);
        holder.title.setText(fileName);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(getFileIcon(ext_)), null, null, null);
        // The listener is replaced on each bind, so the index it removes is the position this row
        // shows now.
        holder.close.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                files.remove(position);
                if(listener != null) {
                    listener.onRemove();
                }
                // Notifying after the removal rebinds the rows, giving each close listener its
                // shifted position.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public interface FileRemoveListener {
        void onRemove();
    }

    public class FileViewHolder{
        public TextView title;
        public ImageView close;
        public ProgressBar progress;
    }

    // Picks the list icon for a file extension; unknown extensions get the image icon
    public final int getFileIcon(String fileExt) {
        // Matching is case-sensitive, so "PDF" or "Docx" get the default icon; pdf shares its icon
        // with the PowerPoint extensions.
        switch (fileExt) {

            case "xls":
            case "xlsx":
                return R.mipmap.edit_state_excel;

            case "txt":
                return R.mipmap.edit_state_txt;

            case "zip":
                return R.mipmap.edit_state_zip;

            case "rar":
                return R.mipmap.edit_state_rar;

            case "ppt":
            case "pptm":
            case "pptx":
            case "ppts":
            case "pdf":
                return R.mipmap.edit_state_p;

            case  "doc":
            case "docx":
                return R.mipmap.edit_state_word;

            default:
                return R.mipmap.edit_state_image;
        }
    }
}
