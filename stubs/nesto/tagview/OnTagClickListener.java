// Stand-in for the tag click listener of the unserved TagView library (nesto.tagview).
package nesto.tagview;

public interface OnTagClickListener {
    void onTagClick(int position, String text);
}
