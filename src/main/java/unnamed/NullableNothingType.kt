package unnamed

/**
 * Always resolves to the module's built-in nullable Nothing type.
 */
class NullableNothingType : SpecialTypeBase<Void?>(null) {
    override fun getNullableNothingType(module: ModuleDescriptor): SimpleType {
        return module.builtIns.nullableNothingType
    }
}
