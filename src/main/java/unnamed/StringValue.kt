package unnamed

class StringValue(value: String) : SpecialTypeBase<String>(value) {

    override fun getType(module: ModuleDescriptor): SimpleType = module.builtIns.stringType

    /**
     * The value is wrapped in double quotes, so abc prints as "abc".
     */
    override fun toString(): String = "\"$value\""
}
