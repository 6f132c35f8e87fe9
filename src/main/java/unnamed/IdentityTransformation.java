package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * 什么也不做，原样返回资源
 *
 * @param <Z> 资源类型
 */
public class IdentityTransformation<Z> implements ResourceTranscoder<Z, Z> {
  /**
   * One shared instance serves every type, because transcode keeps no state and returns its input
   * unchanged.
   */
  public static final IdentityTransformation<?> IDENTITY = new IdentityTransformation<>();

  @SuppressWarnings("unchecked")
  public static <Z> ResourceTranscoder<Z, Z> identity() {
    // The unchecked cast holds since transcode never touches anything specific to Z.
    return (ResourceTranscoder<Z, Z>) IDENTITY;
  }

  @Override
  public @Nullable Resource<Z> transcode(@NonNull Resource<Z> resource, @NonNull Options options) {
    return resource;
  }

}
