package com.elridex.music.activity;

/** The contact page: the terms of use screen with its own page. */
public class Contact_UsActivity extends UseDeclareActivity {

	@Override
	int page() {
		return R.layout.contact_us;
	}
}
