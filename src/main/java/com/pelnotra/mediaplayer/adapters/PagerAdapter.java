/*
 * Supplies the seven tab fragments of a view pager by position and remembers the last instance it
 * created for each position. The host can reach that live page through getCurrentFragment.
 * Positions 0 to 6 map to the same fragment types in both switches.
 */
package com.pelnotra.mediaplayer.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pelnotra.mediaplayer.activities.AlbumsFragment;
import com.pelnotra.mediaplayer.activities.ArtistsFragment;
import com.pelnotra.mediaplayer.activities.FoldersFragment;
import com.pelnotra.mediaplayer.activities.GenresFragment;
import com.pelnotra.mediaplayer.activities.MusicPlayerFragment;
import com.pelnotra.mediaplayer.activities.PlaylistsFragment;
import com.pelnotra.mediaplayer.activities.SettingsFragment;

public class PagerAdapter extends FragmentPagerAdapter {

	private MusicPlayerFragment musicPlayerFragment;
	private PlaylistsFragment playlistFragment;
	private ArtistsFragment artistsFragment;
	private AlbumsFragment albumsFragment;
	private GenresFragment genresFragment;
	private FoldersFragment foldersFragment;
	private SettingsFragment settingsFragment;

	/**
	 * Page count set by the caller. For any position from 7 up, both methods return null.
	 */
	int mNumOfTabs;

	public PagerAdapter(FragmentManager fm, int NumOfTabs) {
		super(fm);
		this.mNumOfTabs = NumOfTabs;
	}

	/**
	 * Returns the stored instance, which stays null until getItem has run for that position.
	 */
	public Fragment getCurrentFragment(int position) {
		switch (position) {
		case 0:
			return musicPlayerFragment;
		case 1:
			return playlistFragment;
		case 2:
			return artistsFragment;
		case 3:
			return albumsFragment;
		case 4:
			return genresFragment;
		case 5:
			return foldersFragment;
		case 6:
			return settingsFragment;
		default:
			return null;

		}
	}

	/**
	 * Builds a new fragment and overwrites the stored reference on each call; FragmentPagerAdapter
	 * calls this only when it has no fragment for that position yet.
	 */
	@Override
	public Fragment getItem(int position) {

		switch (position) {
		case 0:
			musicPlayerFragment = new MusicPlayerFragment();
			return musicPlayerFragment;
		case 1:
			playlistFragment = new PlaylistsFragment();
			return playlistFragment;
		case 2:
			artistsFragment = new ArtistsFragment();
			return artistsFragment;
		case 3:
			albumsFragment = new AlbumsFragment();
			return albumsFragment;
		case 4:
			genresFragment = new GenresFragment();
			return genresFragment;
		case 5:
			foldersFragment = new FoldersFragment();
			return foldersFragment;
		case 6:
			settingsFragment = new SettingsFragment();
			return settingsFragment;
		default:
			return null;

		}

	}

	@Override
	public int getCount() {
		return mNumOfTabs;
	}
}
