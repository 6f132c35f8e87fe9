/*
 * MultiDelegateAdapter picks a delegate per row with isForViewType, inflates getItemLayoutID for
 * each new holder and calls convert on every bind.
 */
package unnamed;

/**
 * One row type of a {@link MultiDelegateAdapter}: its layout, the items it draws and how it binds
 * them. Declared in Java so that a delegate may take its item as nullable or not.
 */
public interface ItemViewDelegate<T> {

    int getItemLayoutID();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T item, int position);
}
