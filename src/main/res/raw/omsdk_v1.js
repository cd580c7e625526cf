// Stand-in for the OM SDK service script: it measures nothing.
var omidStandIn = true;
