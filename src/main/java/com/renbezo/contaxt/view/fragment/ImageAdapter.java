package com.renbezo.contaxt.view.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.view.activity.ContaxtActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Cells of the attachments grid: the thumbnail of each image message, in the list's order. Every
 * message must have an uploaded file. Clicks are handled by the fragment.
 */
public class ImageAdapter extends BaseAdapter {

	WeakReference<ContaxtActivity> contaxtActivity;

	List<Message> messages;

	public ImageAdapter(ContaxtActivity contaxtActivity, List<Message> messages) {
		this.contaxtActivity = new WeakReference<ContaxtActivity>(contaxtActivity);
		this.messages = messages;
	}

	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * Replaces the list only. The caller notifies the grid.
	 */
	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	/**
	 * The position: the grid asks for it even while it is empty (setSelection(0)).
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cells are square ImageViews as wide as the grid's column, built in code. The thumbnail is
	 * centre-cropped over the image background colour.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new SquareImageView(contaxtActivity.get());
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundColor(contaxtActivity.get().getResources().getColor(R.color.image_background_color));
		} else {
			imageView = (ImageView) convertView;
		}

		Message message = messages.get(position);
		SwiftPicasso.getPicasso().load(message.getUploadedFile().getThumbFileUrl())
				.fit().centerCrop().into(imageView);

		return imageView;
	}

	/**
	 * Its height follows its width.
	 */
	private static class SquareImageView extends ImageView {

		SquareImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}
}
