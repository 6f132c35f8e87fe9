package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 什么也不做，原样返回资源
 *
 * @param <Z> 资源类型
 */
public class IdentityTransformation<Z> implements mu3<Z, Z> {
  /**
   * One shared instance serves every type, because a keeps no state and returns its input
   * unchanged.
   */
  public static final IdentityTransformation<?> IDENTITY = new IdentityTransformation<>();

  @SuppressWarnings("unchecked")
  public static <Z> mu3<Z, Z> identity() {
    // The unchecked cast holds since a never touches anything specific to Z.
    return (mu3<Z, Z>) IDENTITY;
  }

  @Override
  public @Nullable au3<Z> a(@NonNull au3<Z> resource, @NonNull n23 options) {
    return resource;
  }

}
