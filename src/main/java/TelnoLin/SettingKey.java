package TelnoLin;

/**
 * Names of the driver's own settings: what the provider supports and how the engine behaves.
 * They are not connection properties; their values live in DriverSettings.
 */
public enum SettingKey {
    ArrayValueFormat,
    CaseSensitive,
    CultureName,
    CustomizedProcedures,
    DeferredBinding,
    DisableMetadata,
    DisableEngineOptimization,
    EnableScriptManagerValidation,
    ExpandCatalogSchemas,
    IgnoreTableCheck,
    MaxKeyColumnSize,
    NativeMetadata,
    QueryFullMetadata,
    QueryPassthroughAlternativeName,
    RSBKnownOperations,
    ReplicationSkipGetDeleted,
    RequiresInputArgs,
    ResetSchemaCacheOnDDL,
    SortProcedures,
    SupportsMultipleCatalogs,
    SupportsMultipleSchemas,
    TestConnectionOp,
    UseConnectionPooling,
    UseICoreConnectionInProvider,
    UseInputCatAndScheInProcedures
}
