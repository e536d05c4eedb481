/*
 * Shows a user's profile: avatar, blurred header, name, job details, business and home contact
 * tables, birthday and a Xing section. Click handlers hand an email address, number, address,
 * birthday or Xing link to other apps. onCreate binds every view once; refresh reads the user
 * field, first hides the optional sections, then shows only those the profile fills. The handlers
 * read the tapped row's first TextView or the same user fields, so they expect refresh to have
 * run. Layouts may omit the shared-count, birthday, Xing and separator views, which are
 * null-checked.
 */
package com.renbezo.contaxt.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.squareup.picasso.Transformation;
import com.renbezo.contaxt.R;
import com.renbezo.contaxt.controller.ImageController;
import com.renbezo.contaxt.controller.SwiftPicasso;
import com.renbezo.contaxt.model.Address;
import com.renbezo.contaxt.model.User;

import java.util.Calendar;
import java.util.Date;

abstract class AbstractProfileActivity extends BaseActivity {
	
	View progressBar;
	View smokeScreen;
	ImageView profileImageView, headerImageView;
	TextView fullNameTextView, positionTextView, companyTextView, numberSharedContaxts,
	businessTitleTextView, businessEmailTextView, businessMobilePhoneTextView, businessPhoneTextView, businessAddressTextView, 
	homeTitleTextView, homeEmailTextView, homeMobilePhoneTextView, homePhoneTextView, homeAddressTextView,
	birthdayTextView;
	View sharedContaxts;
	View businessTable, homeTable, businessEmailRow, businessMobilePhoneRow, businessPhoneRow, businessAddressRow, homeEmailRow, homeMobilePhoneRow, homePhoneRow, homeAddressRow, birthdayRow, xingTitle, xingProfileButton, xingAddContactButton;
	
	/**
	 * Profile being shown; refresh and the open handlers dereference it without a null check, so
	 * it must be set first.
	 */
	User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Uses the default layout; other layouts go through the two-argument overload.
		onCreate(savedInstanceState, R.layout.activity_abstract_profile);
    }
	
	/**
	 * Looks up every view once so refresh can reuse the fields; any id missing from the given
	 * layout leaves its field null.
	 */
	protected void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState);
        setContentView(layout);
        
    	profileImageView = (ImageView) findViewById(R.id.profile_image_view);
        headerImageView = (ImageView) findViewById(R.id.header_image);
        
    	fullNameTextView = (TextView) findViewById(R.id.user_name);
    	positionTextView = (TextView) findViewById(R.id.position);
    	companyTextView = (TextView) findViewById(R.id.company);
    	sharedContaxts = findViewById(R.id.shared_contaxts);
		numberSharedContaxts = (TextView) findViewById(R.id.number_shared_contaxts);
		
		businessTitleTextView = (TextView) findViewById(R.id.business_title);
		businessTable = findViewById(R.id.business_table);
		businessEmailRow = findViewById(R.id.business_email_row);
		businessEmailTextView = (TextView) findViewById(R.id.business_email);
		businessMobilePhoneRow = findViewById(R.id.business_mobile_phone_row);
		businessMobilePhoneTextView = (TextView) findViewById(R.id.business_mobile_phone);
		businessPhoneRow = findViewById(R.id.business_phone_row);
		businessPhoneTextView = (TextView) findViewById(R.id.business_phone);
		businessAddressRow = findViewById(R.id.business_address_row);
		businessAddressTextView = (TextView) findViewById(R.id.business_address);
		homeTitleTextView = (TextView) findViewById(R.id.home_title);
		homeTable = findViewById(R.id.home_table);
		homeEmailRow = findViewById(R.id.home_email_row);
		homeEmailTextView = (TextView) findViewById(R.id.home_email);
		homeMobilePhoneRow = findViewById(R.id.home_mobile_phone_row);
		homeMobilePhoneTextView = (TextView) findViewById(R.id.home_mobile_phone);
		homePhoneRow = findViewById(R.id.home_phone_row);
		homePhoneTextView = (TextView) findViewById(R.id.home_phone);
		homeAddressRow = findViewById(R.id.home_address_row);
		homeAddressTextView = (TextView) findViewById(R.id.home_address);
		birthdayRow = findViewById(R.id.birthday_row);
		birthdayTextView = (TextView) findViewById(R.id.birthday);
		
		xingTitle = findViewById(R.id.xing_title);
		xingProfileButton = findViewById(R.id.xing_profile_button);
		xingAddContactButton = findViewById(R.id.xing_add_contact_button);
    	
		smokeScreen = findViewById(R.id.smoke_screen);
		progressBar = findViewById(R.id.progress_bar);
	}
    
    /**
     * Same as refresh(true), so the blurred header image is loaded too.
     */
    void refresh() {
    	refresh(true);
    }
    
    void refresh(boolean showHeaderImage) {
    	// The placeholder drawable stays in the avatar view until Picasso finishes loading.
    	SwiftPicasso.getPicasso().load(user.getAvatarWithAlphaMaskUrl()).placeholder(R.drawable.user_preloading).into(profileImageView);
		if (showHeaderImage) {
	    	// The header uses the plain avatar blurred with radius 10; the source bitmap is
	    	// recycled because only the blurred copy is returned.
	    	SwiftPicasso.getPicasso().load(user.getAvatarUrl()).transform(new Transformation() {

				@Override
				public Bitmap transform(Bitmap source) {
					Bitmap blurredBitmap = ImageController.fastblur(source, 10);
			        source.recycle();
			        return blurredBitmap;
				}
				
				// Picasso adds this key to its cache key, so the blurred header is cached apart
				// from an unblurred image of the same URL.
				@Override
				public String key() {
					return "blur";
				}
				
			}).into(headerImageView);
		}
		
		fullNameTextView.setText(user.getFirstName() + " " + user.getLastName());
		
		// Another user's profile shows the common contaxt count; on one's own profile the shared
		// block is hidden when the layout has it.
		if (!user.isMyProfile()) {
			numberSharedContaxts.setText(Integer.toString(user.getCommonContaxtCount()));
		} else if (sharedContaxts != null) {
			sharedContaxts.setVisibility(View.GONE);
		}
    	
		// Every optional block starts hidden, so fields emptied since an earlier refresh do not
		// stay visible; the branches below re-show only what has content.
		positionTextView.setVisibility(View.GONE);
		companyTextView.setVisibility(View.GONE);
		businessTitleTextView.setVisibility(View.GONE);
		businessTable.setVisibility(View.GONE);
		businessEmailRow.setVisibility(View.GONE);
		businessMobilePhoneRow.setVisibility(View.GONE);
		businessPhoneRow.setVisibility(View.GONE);
		businessAddressRow.setVisibility(View.GONE);
		homeTitleTextView.setVisibility(View.GONE);
		homeTable.setVisibility(View.GONE);
		
		// The Xing title stands in for all three Xing views, which are assumed to be present
		// together.
		if (xingTitle != null) {
			xingTitle.setVisibility(View.GONE);
			xingProfileButton.setVisibility(View.GONE);
			xingAddContactButton.setVisibility(View.GONE);
		}
		
		// Without a profile, only the avatar, header, name and shared count remain visible.
		if (user.getProfile() != null) {
    		
    		// position
    		if (user.getProfile().getPosition() == null || user.getProfile().getPosition().isEmpty()) {
    			positionTextView.setVisibility(View.GONE);
    			if (findViewById(R.id.position_separator) != null) {
    				findViewById(R.id.position_separator).setVisibility(View.GONE);
    			}
    		} else {
    			positionTextView.setVisibility(View.VISIBLE);
    			positionTextView.setText(user.getProfile().getPosition());
    		}
    		
    		// company
    		if (user.getProfile().getCompanyName() == null || user.getProfile().getCompanyName().isEmpty()) {
    			companyTextView.setVisibility(View.GONE);
    			if (findViewById(R.id.company_separator) != null) {
    				findViewById(R.id.company_separator).setVisibility(View.GONE);
    			}
    		} else {
    			companyTextView.setVisibility(View.VISIBLE);
    			companyTextView.setText(user.getProfile().getCompanyName());
    		}
    		
    		// business address
    		if (user.getProfile().getBusinessAddress() != null && !user.getProfile().getBusinessAddress().isEmpty()) {
    			businessTitleTextView.setVisibility(View.VISIBLE);
    			businessTable.setVisibility(View.VISIBLE);
    			
    			Address businessAddress = user.getProfile().getBusinessAddress();
    			
    			// Each contact row is shown only for a non-null, non-empty value; an empty one
    			// also hides its separator when the layout has one.
    			if (businessAddress.getEmail() == null || businessAddress.getEmail().isEmpty()) {
    				businessEmailRow.setVisibility(View.GONE);
    				if (findViewById(R.id.business_email_separator) != null) {
    					findViewById(R.id.business_email_separator).setVisibility(View.GONE);
    				}
    			} else {
    				businessEmailRow.setVisibility(View.VISIBLE);
        			businessEmailTextView.setText(businessAddress.getEmail());
    			}
    				
    			if (businessAddress.getMobilePhone() == null || "".equals(businessAddress.getMobilePhone())) {
    				businessMobilePhoneRow.setVisibility(View.GONE);
    				if (findViewById(R.id.business_mobile_phone_separator) != null) {
    					findViewById(R.id.business_mobile_phone_separator).setVisibility(View.GONE);
    				}
    			} else {
    				businessMobilePhoneRow.setVisibility(View.VISIBLE);
    				businessMobilePhoneTextView.setText(businessAddress.getMobilePhone());
    			}
    				
    			if (businessAddress.getPhone() == null || businessAddress.getPhone().isEmpty()) {
    				businessPhoneRow.setVisibility(View.GONE);
    				if (findViewById(R.id.business_phone_separator) != null) {
    					findViewById(R.id.business_phone_separator).setVisibility(View.GONE);
    				}
    			} else {
    				businessPhoneRow.setVisibility(View.VISIBLE);
    				businessPhoneTextView.setText(businessAddress.getPhone());
    			}
    			
    			// The address row needs at least one of street, zip and city to be non-empty;
    			// unlike the home address below, its separator is not touched.
    			if ((businessAddress.getStreet() == null || businessAddress.getStreet().isEmpty()) && (businessAddress.getZipCode() == null || businessAddress.getZipCode().isEmpty()) && (businessAddress.getCity() == null || businessAddress.getCity().isEmpty())) {
    				businessAddressRow.setVisibility(View.GONE);
    			} else {
    				businessAddressRow.setVisibility(View.VISIBLE);
    				// For example, street "Main 1", zip "12345", city "Town" gives "Main 1\n12345
    				// Town". A null street, zip or city is left out.
    				String address = "";
    				if (businessAddress.getStreet() != null) {
    					address += businessAddress.getStreet() + "\n";
    				}
    				if (businessAddress.getZipCode() != null) {
    					address += businessAddress.getZipCode() + " ";
    				}
    				if (businessAddress.getCity() != null) {
    					address += businessAddress.getCity();
    				}
    				businessAddressTextView.setText(address);
    			}
    			
    		}
    		
    		// home address
    		if (user.getProfile().getPrivateAddress() != null && (!user.getProfile().getPrivateAddress().isEmpty() || (user.getProfile().getBirthday() != null && user.getProfile().getBirthday().getDate() != null))) {
    			homeTitleTextView.setVisibility(View.VISIBLE);
    			homeTable.setVisibility(View.VISIBLE);
    			
    			Address homeAddress = user.getProfile().getPrivateAddress();
    			
    			if (homeAddress.getEmail() == null || homeAddress.getEmail().isEmpty()) {
    				homeEmailRow.setVisibility(View.GONE);
    				if (findViewById(R.id.home_email_separator) != null) {
    					findViewById(R.id.home_email_separator).setVisibility(View.GONE);
    				}
    			} else {
    				homeEmailRow.setVisibility(View.VISIBLE);
    				homeEmailTextView.setText(homeAddress.getEmail());
    			}
    				
    			if (homeAddress.getMobilePhone() == null || "".equals(homeAddress.getMobilePhone())) {
    				homeMobilePhoneRow.setVisibility(View.GONE);
    				if (findViewById(R.id.home_mobile_phone_separator) != null) {
    					findViewById(R.id.home_mobile_phone_separator).setVisibility(View.GONE);
    				}
    			} else {
    				homeMobilePhoneRow.setVisibility(View.VISIBLE);
    				homeMobilePhoneTextView.setText(homeAddress.getMobilePhone());
    			}
    				
    			if (homeAddress.getPhone() == null || homeAddress.getPhone().isEmpty()) {
    				homePhoneRow.setVisibility(View.GONE);
    				if (findViewById(R.id.home_phone_separator) != null) {
    					findViewById(R.id.home_phone_separator).setVisibility(View.GONE);
    				}
    			} else {
    				homePhoneRow.setVisibility(View.VISIBLE);
    				homePhoneTextView.setText(homeAddress.getPhone());
    			}
    			
    			// Same rule and formatting as the business address, but an empty home address also
    			// hides its separator.
    			if ((homeAddress.getStreet() == null || homeAddress.getStreet().isEmpty()) && (homeAddress.getZipCode() == null || homeAddress.getZipCode().isEmpty()) && (homeAddress.getCity() == null || homeAddress.getCity().isEmpty())) {
    				homeAddressRow.setVisibility(View.GONE);
    				if (findViewById(R.id.home_address_separator) != null) {
    					findViewById(R.id.home_address_separator).setVisibility(View.GONE);
    				}
    			} else {
    				homeAddressRow.setVisibility(View.VISIBLE);
    				String address = "";
    				if (homeAddress.getStreet() != null) {
    					address += homeAddress.getStreet() + "\n";
    				}
    				if (homeAddress.getZipCode() != null) {
    					address += homeAddress.getZipCode() + " ";
    				}
    				if (homeAddress.getCity() != null) {
    					address += homeAddress.getCity();
    				}
    				homeAddressTextView.setText(address);
    			}
    			
    		}
    		
    		// birthday
    		if (birthdayRow != null) {
	    		if (user.getProfile().getBirthday() == null || user.getProfile().getBirthday().getDate() == null) {
	    			birthdayRow.setVisibility(View.GONE);
	    			if (findViewById(R.id.birthday_separator) != null) {
	    				findViewById(R.id.birthday_separator).setVisibility(View.GONE);
	    			}
	    		} else {
	    			birthdayRow.setVisibility(View.VISIBLE);
	    			birthdayTextView.setText(DateFormat.getMediumDateFormat(this).format(user.getProfile().getBirthday().getDate()));
	    		}
    		}
    		
    		// Xing
    		if (xingTitle != null) {
	    		if (user.getProfile().getXing() != null) {
	    			xingTitle.setVisibility(View.VISIBLE);
	    			xingProfileButton.setVisibility(View.VISIBLE);
	    			// Add-contact is offered only on another user's profile who is not yet a Xing
	    			// contact.
	    			if (!user.isMyProfile() && !user.isMyXingContact()) {
	    				xingAddContactButton.setVisibility(View.VISIBLE);
	    			}
	    		}
    		}
    		
    	}
    }
    
    
    
    /**
     * Each open handler expects view to be a TableRow whose first child is the TextView that
     * refresh filled. Mail apps get the address as a one-element EXTRA_EMAIL array, and the
     * chooser has an empty title.
     */
    public void openMail(View view) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		TableRow tableRow = (TableRow) view;
		TextView textView = (TextView) tableRow.getChildAt(0);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { textView.getText().toString() });
    	startActivity(Intent.createChooser(intent, ""));
	}
	
	public void openPhone(View view) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		TableRow tableRow = (TableRow) view;
		TextView textView = (TextView) tableRow.getChildAt(0);
		// ACTION_DIAL with a tel: URI opens the dialer with the number filled in, without placing
		// the call.
		intent.setData(Uri.parse("tel:" + textView.getText()));
    	startActivity(intent);
	}
	
	public void openMap(View view) {
		TableRow tableRow = (TableRow) view;
		TextView textView = (TextView) tableRow.getChildAt(0);
		Intent intent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse("geo:0,0?q=" + Uri.encode(textView.getText().toString())));
 		startActivity(intent);
	}
	
	/**
	 * Opens a calendar editor prefilled with the next birthday; day and month are read without
	 * null checks, so the profile must have a birthday.
	 */
	public void openCalendar(View view) {
		Date todaysDate = new Date();
		Calendar calendar = Calendar.getInstance();
        // Starting from now keeps the current year and time of day, so a birthday falling today
        // compares equal, not earlier, and stays in this year.
        calendar.setTime(todaysDate);
        calendar.set(Calendar.DAY_OF_MONTH, user.getProfile().getBirthday().getDay());
        // Birthday months count from 1, Calendar.MONTH from 0.
        calendar.set(Calendar.MONTH, user.getProfile().getBirthday().getMonth() - 1);
        // next occurrence of the birthday
        if (calendar.getTime().before(todaysDate)) {
        	// Only the year moves forward; the day and month set above stay as they are.
        	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)+1);
        }
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // This MIME type with ACTION_EDIT asks a calendar app for a new event; beginTime is in
        // epoch milliseconds.
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", user.getFullName());
        intent.putExtra("description", getResources().getString(R.string.birthday));
        intent.putExtra("beginTime", calendar.getTimeInMillis());
        startActivity(intent);
	}
	
	public void openXing(View view) {
		// Opens the profile's touch permalink in whichever app handles the link.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(user.getProfile().getXing().getTouchPermalink()));
		startActivity(intent);
	}
    
}
