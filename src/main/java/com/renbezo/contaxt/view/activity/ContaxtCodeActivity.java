/*
 * Shows a contaxt's logo and formatted code, both taken from the serializable "contaxt" extra the
 * caller must supply.
 */
package com.renbezo.contaxt.view.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.model.Contaxt;

/**
 * Contaxt code activity
 * 
 */
public class ContaxtCodeActivity extends BaseActivity {

	/** Contaxt */
	private Contaxt contaxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contaxt_code);

		contaxt = (Contaxt) getIntent().getSerializableExtra("contaxt");

		ImageView logoImageView = (ImageView) findViewById(R.id.logo_image_view);
		// The loader is ready here because BaseActivity.onCreate initialises it.
		SwiftPicasso.getPicasso().load(contaxt.getLogoUrl()).into(logoImageView);

		TextView contaxtCodeTextView = (TextView) findViewById(R.id.contaxt_code);
		contaxtCodeTextView.setText(contaxt.getFormattedCode());

	}

}
